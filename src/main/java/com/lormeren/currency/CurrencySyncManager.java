/*
 * Talks to the currency sync service and reports results through two listener interfaces.
 * loadCurrentCurrencyState fetches the stored state and sendCurrentCurrencyState posts the local
 * CurrencySync wrapped in an envelope. Both responses go through processSyncResponse, which parses
 * them into a CurrencySync for CurrencySyncListener, while transaction outcomes go to
 * TransactionSenderListener. The isSyncing flag is raised when a request starts and cleared in
 * each of its callbacks, and sendTransactions and sendCurrentCurrencyState do nothing while it is
 * raised.
 */
package com.lormeren.currency;

import android.content.Context;

import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.currency.helper.CurrencyInformationHelper;
import com.lormeren.currency.http.Fetcher;
import com.lormeren.currency.http.Retainer;
import com.lormeren.currency.http.UrlParams;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

class CurrencySyncManager {
    /**
     * The first placeholder takes the server, the next the encoded query string. On the load URL,
     * the application name fills the path and the query follows.
     */
    private static final String GALRELIO_CURRENCY_SET = "%s/client-service/spiad/save?%s";
    private static final String GALRELIO_CURRENCY_GET = "%s/client-service/spiad/load/%s?%s";

    /**
     * The application context of whatever context was passed in; it is used to look up the
     * advertising id.
     */
    private Context appCtx;

    /**
     * True while a request is in flight; loadCurrentCurrencyState and sendWorker set it without
     * checking it first.
     */
    private boolean isSyncing = false;
    private TransactionSenderListener listener;
    private CurrencySyncListener syncListener;

    CurrencySyncManager(Context appCtx) {
        this.appCtx = appCtx.getApplicationContext();
    }

    public void setListener(TransactionSenderListener listener) {
        this.listener = listener;
    }

    public void setSyncListener(CurrencySyncListener listener) {
        this.syncListener = listener;
    }

    /**
     * Does no network work. When idle and the queue is non-empty, it reports the head transaction
     * as completed through peek, which leaves that transaction in the queue. A null or empty
     * queue, or a sync in progress, does nothing.
     */
    void sendTransactions(Queue<Transaction> transactionsHistory) {
        if (!isSyncing && transactionsHistory != null) {

            if (transactionsHistory.size() > 0) {
                if (listener != null) {
                    listener.onTransactionCompleted(transactionsHistory.peek());
                }
            }

        }
    }

    /**
     * Builds the load URL from the service host, the application name as a path segment and the
     * token query; for example, host H and name game give H/client-service/spiad/load/game?
     * followed by the query. Success goes through processSyncResponse and failure reports
     * onCurrencySyncFailed.
     */
    void loadCurrentCurrencyState(String applicationName, String authToken) {
        isSyncing = true;

        UrlParams params = new UrlParams();
        params.addParam("token", authToken);

        Fetcher fetcher = new Fetcher();
        fetcher.fetch(String.format(GALRELIO_CURRENCY_GET, CurrencyManager.currencySyncServiceHost, applicationName,
                params.toString()), new Fetcher.FetcherListener() {
            @Override
            public void onFetchResponse(String responseString) {
                isSyncing = false;
                CurrencyInformationHelper.instance().log("CurrencySyncManager.loadCurrentCurrency: " + responseString);
                processSyncResponse(responseString);
            }

            @Override
            public void onFetchFailed(Fetcher.HttpStatusCode statusCode) {
                isSyncing = false;
                CurrencyInformationHelper.instance().log(
                        "CurrencySyncManager.loadCurrentCurrency: failed " + statusCode.toString());

                if (syncListener != null) {
                    syncListener.onCurrencySyncFailed();
                }
            }
        });
    }

    /**
     * Posts an envelope with applicationName, contentType, data, playerId and, when non-null,
     * version. Here data is getJson(false) as a string plus the advertising id. This is the
     * envelope shape CurrencySync.initJson reads, so a response in the same shape parses back with
     * the metadata from the envelope and the currencies from data.
     */
    void sendCurrentCurrencyState(CurrencySync currencySync) {
        if (!isSyncing && currencySync != null) {
            isSyncing = true;

            String content = "";

            try {
                JSONObject jsonPostContent = new JSONObject();
                jsonPostContent.put("applicationName", currencySync.getApplicationName());
                jsonPostContent.put("contentType", "application/json");
                JSONObject jsonData = currencySync.getJson(false);
                try {
                    // getAdvertisingIdInfo blocks and must not run on the main thread. If Play
                    // services or I/O fail, the data is sent without advertisingId.
                    jsonData.put("advertisingId", AdvertisingIdClient.getAdvertisingIdInfo(appCtx).getId());
                } catch (GooglePlayServicesNotAvailableException | IOException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                jsonPostContent.put("data", jsonData.toString());
                jsonPostContent.put("playerId", currencySync.getPlayerId());

                if (currencySync.getVersion() != null) {
                    jsonPostContent.put("version", currencySync.getVersion());
                }

                content = jsonPostContent.toString();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // content is reassigned above, so the failure callback needs this final copy in order
            // to log the body.
            final String finalContent = content;
            UrlParams getParams = new UrlParams();
            getParams.addParam("token", currencySync.getAuthToken());

            Retainer retainer = new Retainer();
            retainer.setContentType("application/json");

            retainer.retain(String.format(GALRELIO_CURRENCY_SET, CurrencyManager.currencySyncServiceHost, getParams.toString()), content,
                    new Retainer.RetainerListener() {
                        @Override
                        public void onRetainResponse(String responseString) {
                            // Clearing the flag before processSyncResponse lets a listener start
                            // another sync from inside its callback.
                            isSyncing = false;
                            CurrencyInformationHelper.instance().log("CurrencySyncManager.sendCurrentCurrency: " + responseString);
                            processSyncResponse(responseString);
                        }

                        @Override
                        public void onRetainFailed(Fetcher.HttpStatusCode statusCode) {
                            isSyncing = false;
                            CurrencyInformationHelper.instance().log(
                                    "CurrencySyncManager.sendCurrentCurrency: failed " + statusCode.toString());
                            CurrencyInformationHelper.instance().log("CurrencySyncManager.sendCurrentCurrency content: " + finalContent);

                            if (syncListener != null) {
                                syncListener.onCurrencySyncFailed();
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the given URL for one transaction and hands the body to processResponse; on an HTTP
     * failure it picks the reason from current connectivity.
     */
    private void sendWorker(String endUrlString, final Transaction transaction) {
        isSyncing = true;

        Fetcher fetcher = new Fetcher();
        fetcher.fetch(endUrlString, new Fetcher.FetcherListener() {
            @Override
            public void onFetchResponse(String responseString) {
                isSyncing = false;
                processResponse(responseString, transaction);
            }

            @Override
            public void onFetchFailed(Fetcher.HttpStatusCode statusCode) {
                isSyncing = false;
                if (listener != null) {
                    // A failure while connected is reported as CONNECTION_FAILED, so NO_CONNECTION
                    // is kept for the offline case.
                    listener.onTransactionFailed(transaction,
                            (ConnectReachability.instance().isConnected()
                                    ? CurrencySyncFailedReason.CONNECTION_FAILED : CurrencySyncFailedReason.NO_CONNECTION));
                }
            }
        });
    }

    /**
     * Only a body whose status is exactly "STATUS_OK" completes the transaction. For example,
     * {"status":"ERROR"} gives INVALID_TRANSACTION, while a body with no status key, or one that
     * is not JSON, gives UNKNOWN_SERVER_RESPONSE.
     */
    private void processResponse(String responseString, Transaction transaction) {
        try {
            JSONObject response = new JSONObject(responseString);
            if (response.getString("status").equals("STATUS_OK")) {
                if (listener != null) {
                    listener.onTransactionCompleted(transaction);
                }
            } else {
                if (listener != null) {
                    listener.onTransactionFailed(transaction, CurrencySyncFailedReason.INVALID_TRANSACTION);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            if (listener != null) {
                listener.onTransactionFailed(transaction, CurrencySyncFailedReason.UNKNOWN_SERVER_RESPONSE);
            }
        }
    }

    /**
     * Maps a sync response to at most one listener call: a null body goes to onCurrencySyncNoData,
     * an unparsable body to onCurrencySyncFailed, and anything else to onCurrencySyncComplete. The
     * CurrencySync is only built when a listener is set.
     */
    private void processSyncResponse(String responseString) {
        try {
            if (responseString != null) {
                JSONObject response = new JSONObject(responseString);
                if (syncListener != null) {
                    CurrencySync currencySync = new CurrencySync(response);
                    syncListener.onCurrencySyncComplete(currencySync);
                }
            } else {
                if (syncListener != null) {
                    syncListener.onCurrencySyncNoData();
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            if (syncListener != null) {
                syncListener.onCurrencySyncFailed();
            }
        }
    }

    /**
     * Receives the outcome of each transaction sent by sendWorker or reported by sendTransactions.
     */
    interface TransactionSenderListener {
        void onTransactionCompleted(Transaction transaction);

        void onTransactionFailed(Transaction transaction, CurrencySyncFailedReason reason);
    }

    /**
     * Each started load or send request ends in at most one of these calls, and in none when no
     * listener is set.
     */
    interface CurrencySyncListener {
        void onCurrencySyncComplete(CurrencySync currencySync);

        void onCurrencySyncFailed();

        void onCurrencySyncNoData();
    }

    /**
     * CONNECTION_FAILED and NO_CONNECTION come from network failures in sendWorker; the other two
     * come from processResponse.
     */
    enum CurrencySyncFailedReason {
        INVALID_TRANSACTION,
        UNKNOWN_SERVER_RESPONSE,
        CONNECTION_FAILED,
        NO_CONNECTION;
    }
}
