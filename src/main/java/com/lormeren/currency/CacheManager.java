/*
 * Keeps the queue of transactions waiting to be sent and the latest currency snapshot waiting to
 * be synced, both in memory and in the private "billing" preferences file. Each change made
 * through add, remove, setSync or clearSync rewrites the whole stored state with apply(), and
 * load() rebuilds memory from that file. startSending and startSyncing hand this state to a
 * CurrencySyncManager.
 */
package com.lormeren.currency;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lormeren.currency.helper.CurrencyInformationHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONException;

class CacheManager {

  private static final String PENDING_TRANSACTIONS_KEY = "pending_transactions";
  private static final String PENDING_SYNC_KEY = "pending_syncs";
  private static final String BILLING_KEY = "billing";
  private SharedPreferences preferences;
  private ArrayList<Transaction> pendingTransactions;
  private CurrencySync pendingSync;

  CacheManager(Context context) {
    preferences = context.getSharedPreferences(BILLING_KEY, Context.MODE_PRIVATE);
    pendingTransactions = new ArrayList<Transaction>();
  }

  public void load() {
    pendingTransactions.clear();
    // An entry that fails to parse is logged and skipped, so one bad entry does not stop the rest
    // from loading.
    Set<String> transactions = preferences.getStringSet(PENDING_TRANSACTIONS_KEY, null);

    if (transactions != null) {
      for (String oldTransaction : transactions) {
        try {
          pendingTransactions.add(new Transaction(oldTransaction));
        } catch (JSONException e) {
            e.printStackTrace();
            CurrencyInformationHelper.instance().log(String.format("(%s) MUST SEE exception above!!!", this.getClass().getName()));
        }
      }
    }


    String syncJSON = preferences.getString(PENDING_SYNC_KEY, null);
    if (syncJSON != null) {
      pendingSync = new CurrencySync(syncJSON);
    } else {
      pendingSync = null;
    }
  }

  private void save() {
    ArrayList<String> transactions = new ArrayList<String>();
    for (Transaction t : pendingTransactions) {
      transactions.add(t.toString());
    }

    // Transactions are stored as a string set, so two with the same string form keep one entry; a
    // null snapshot removes the sync key, which load() then reads back as no pending sync.
    preferences
      .edit()
      .putStringSet(PENDING_TRANSACTIONS_KEY, new HashSet<String>(transactions))
      .putString(PENDING_SYNC_KEY, pendingSync != null ? pendingSync.getJson(true).toString() : null)
      .apply();
  }

  public void add(Transaction transaction) {
    pendingTransactions.add(transaction);
    save();
  }

  public void remove(Transaction transaction) {
    pendingTransactions.remove(transaction);
    save();
  }

  public boolean hasPendingTransactions() {
    return pendingTransactions.size() > 0;
  }

  public void setSync(CurrencySync pendingSync) {
    this.pendingSync = pendingSync;
    save();
  }

  public void clearSync() {
    this.pendingSync = null;
    save();
  }

  public void startSending(final CurrencySyncManager sender) {
    // A copy is sent, so later add or remove calls do not change the list being worked through.
    sender.sendTransactions(new LinkedList<>(pendingTransactions));
  }

  public void startSyncing(final CurrencySyncManager sender) {
    if (pendingSync != null) {
      // Runs on AsyncTask's shared background executor; with no pending snapshot nothing is sent.
      AsyncTask.execute(new Runnable() {
        @Override
        public void run() {
          sender.sendCurrentCurrencyState(pendingSync);
        }
      });
    }
  }


}
