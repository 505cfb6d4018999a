/*
 * Holds the player's currency balances, applies purchases, item use and event rewards to them, and
 * keeps them in step with a server and a time service. Each change is written to the private
 * "current_currency" preferences file and, when an auth token and player id are set, pushed as a
 * full snapshot through CacheManager and CurrencySyncManager, whose replies arrive through the
 * listeners set in setTransactionSenderListener. createInstance(Context) must run before
 * instance().
 */
package com.lormeren.currency;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeren.currency.helper.CurrencyInformationHelper;
import com.lormeren.currency.http.Fetcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyManager {

  public interface CurrencyManagerListener {
    /**
     * Tells your app that the user doesn't have enough currency to make the transaction
     * @param currencyType Type of insufficient currency
     */
    void onInsufficientCurrency(Currency.CurrencyType currencyType);

    /**
     * Tells your app that transaction was successful
     */
    void onTransactionSuccess();

    /**
     * Tells your app that a daily bonus is due.
     * @return true to accept the bonus and schedule the next one for tomorrow
     */
    boolean onDailyBonusReceived();

    /**
     * Tells your app that syncing was successful.
     */
    void onSyncSuccess();
  }

  private static final String CURRENT_VERSION_KEY = "current_version";
  private static final String CURRENT_CURRENCY_KEY = "current_currency";

  private static CurrencyManager instance;

  public static void createInstance(Context context) {
    if (instance == null) {
      instance = new CurrencyManager(context);
    }
  }

  public static CurrencyManager instance() {
    if (instance == null) {
      throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
    }

    return instance;
  }

  private Context appCtx;
  private CacheManager cacheManager;
  private CurrencySyncManager currencySyncManager;
  private CurrencyManagerListener listener;
  /**
   * Starts empty; loadCurrentCurrency replaces it only when stored balances exist, and
   * addDefaultCurrency fills in missing types.
   */
  private ArrayList<Currency> currencies = new ArrayList<Currency>();
  private String version = null;
  private String applicationName = null;
  private String authToken = null;
  private String playerId = null;
  /**
   * Holds, as "dd/MM/yyyy HH:mm:ss" text, the midnight after the last bonus scheduling; a bonus is
   * due once server time passes it.
   */
  private String lastGivenDailyBonus = null;
  private boolean firstLoad = false;
  /**
   * Set while a time request is in flight, so repeated calls do not start overlapping requests.
   */
  private boolean askingForTime = false;
  /**
   * The time and currency sync services' addresses, settings that point at this machine.
   */
  public static String timeServiceHost = "http://127.0.0.1:8080";
  public static String currencySyncServiceHost = "http://127.0.0.1:8080";
  private static final String CURRENT_TIME_URL = "%s/time-service/currentTime";
  private static final String LAST_GIVEN_DAILY_BONUS = "last_given_daily_bonus";

  private CurrencyManager(Context context) {
    appCtx = context.getApplicationContext();
    // The helper is created and its logging turned on before CacheManager, whose load() logs parse
    // failures through it.
    CurrencyInformationHelper.createInstance(appCtx);
    CurrencyInformationHelper.instance().setLogEnabled(true);
    cacheManager = new CacheManager(appCtx);
    currencySyncManager = new CurrencySyncManager(appCtx);

    setTransactionSenderListener();

    cacheManager.load();

    loadCurrentCurrency();
  }

  public void onResume() {
    if (!firstLoad) {
      firstLoad = true;
      // By the first resume the app may have set the auth token, so this reload can also fetch
      // from the server, which the constructor's load cannot.
      loadCurrentCurrency();
      verifyDailyBonus();
      retainCurrentCurrency();
    } else {
      verifyDailyBonus();
    }
  }

  public void setListener(CurrencyManagerListener listener) {
    this.listener = listener;
  }

  public void addDefaultCurrency(Currency.CurrencyType currencyType, int value) {
    // Only a type not yet in the list is added, so a balance loaded from storage or a sync is not
    // overwritten by the default.
    boolean found = false;
    for (int i = 0; i < this.currencies.size(); i++) {
      if (this.currencies.get(i).getType() == currencyType) {
        found = true;
      }
    }

    if (!found) {
      Currency newCurrency = Currency.create(currencyType, value);
      this.currencies.add(newCurrency);
    }
  }

  private void setTransactionSenderListener() {
    currencySyncManager.setListener(new CurrencySyncManager.TransactionSenderListener() {
      @Override
      public void onTransactionCompleted(Transaction transaction) {
        // Removed from the queue before the amounts are applied, so the next send does not include
        // it again.
        cacheManager.remove(transaction);
        processReceivedTransaction(transaction);
        saveCurrentCurrency();
        retainCurrentCurrency();
      }

      @Override
      public void onTransactionFailed(Transaction transaction, CurrencySyncManager.CurrencySyncFailedReason reason) {
        // An invalid transaction is dropped and the rest of the queue is retried; after a
        // connection failure it stays queued and the whole queue is sent again at once.
        switch (reason) {
          case INVALID_TRANSACTION:
            cacheManager.remove(transaction);
            send();
            break;
          case CONNECTION_FAILED:
            send();
            break;
        }
      }
    });

    currencySyncManager.setSyncListener(new CurrencySyncManager.CurrencySyncListener() {
      @Override
      public void onCurrencySyncComplete(CurrencySync sync) {
        Currency[] currencies = sync.getCurrencyList();
        // A reply without a readable currency list is a failed sync; the balances stay.
        if (currencies.length == 0) {
          onCurrencySyncFailed();
          return;
        }
        // The server's list replaces the local one wholesale, and the pending snapshot is cleared
        // so a later send() does not push the older local state.
        CurrencyManager.this.currencies.clear();
        CurrencyManager.this.currencies.addAll(Arrays.asList(currencies));
        cacheManager.clearSync();
        version = sync.getVersion();
        lastGivenDailyBonus = sync.getLastGivenBonus();
        verifyDailyBonus();
        saveCurrentCurrency();
        if (listener != null) {
          listener.onSyncSuccess();
        }
      }

      @Override
      public void onCurrencySyncNoData() {
        // When the server has no record, the local balances are pushed to it instead.
        retainCurrentCurrency();
      }

      @Override
      public void onCurrencySyncFailed() {

      }
    });
  }

  /**
   * To give a currency type to the user, feel free to set 0 currency to be purchased
   * @param purchasedCurrency Currency that is being purchased.
   * @param currencyToBePaidWith Currency used to pay for the purchased item
   */
  public void makeTransaction(Currency purchasedCurrency, Currency currencyToBePaidWith) {
    // With no balances at all the purchase fails at once, reported against the paying currency's
    // type.
    if (currencies == null || currencies.size() == 0) {
      if (listener != null) {
        listener.onInsufficientCurrency(currencyToBePaidWith.getType());
      }
      return;
    }

    for (int i = 0; i < currencies.size(); i++) {
      Currency c = currencies.get(i);
      if (c.getType() == currencyToBePaidWith.getType()) {
        // The paid amount is compared by absolute value, so -30 and 30 both need a balance of at
        // least 30; a paying type absent from the list passes this check.
        if (c.getValue() < Math.abs(currencyToBePaidWith.getValue())) {
          if (listener != null) {
            listener.onInsufficientCurrency(c.getType());
          }
          return;
        }
      }
    }

    // The transaction is applied locally and then pushed as a full snapshot; it is not put in
    // CacheManager's send queue.
    Transaction transaction = new Transaction();
    transaction.setGivenCurrency(currencyToBePaidWith);
    transaction.setReceivingCurrency(purchasedCurrency);

    processReceivedTransaction(transaction);
    saveCurrentCurrency();
    retainCurrentCurrency();
  }

  public void setAuthToken(String authToken) {
    this.authToken = authToken;
  }

  public void setPlayerId(String playerId) {
    this.playerId = playerId;
  }

  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
  }

  public Currency getCurrency(Currency.CurrencyType currencyType) {
    for (int i = 0; i < currencies.size(); i++) {
      if (currencies.get(i).getType() == currencyType) {
        return currencies.get(i);
      }
    }

    return null;
  }

  public void receiveItemFromSpecialEvent(Currency.CurrencyType currencyType, int quantity) {
    for (int i = 0; i < currencies.size(); i++) {
      Currency c = currencies.get(i);
      if (c.getType() == currencyType) {
        // The quantity is added as an absolute value, so -5 and 5 both add 5; a type not in the
        // list is ignored without a callback.
        c.setValue(c.getValue() + Math.abs(quantity));
        saveCurrentCurrency();
        retainCurrentCurrency();
        return;
      }
    }
  }

  public void useItem(Currency.CurrencyType currencyType, int quantity) {
    for (int i = 0; i < currencies.size(); i++) {
      Currency c = currencies.get(i);
      if (c.getType() == currencyType) {
        // Subtracts the absolute quantity only when the balance covers it, so the balance does not
        // go below zero here; a type not in the list gets no callback.
        if (c.getValue() >= Math.abs(quantity)) {
          c.setValue(c.getValue() - Math.abs(quantity));
          if (listener != null) {
            listener.onTransactionSuccess();
          }
          saveCurrentCurrency();
          retainCurrentCurrency();
          return;
        } else {
          if (listener != null) {
            listener.onInsufficientCurrency(c.getType());
          }
        }
      }
    }
  }

  private void processReceivedTransaction(Transaction transaction) {
    for (int i = 0; i < currencies.size(); i++) {
      // Both amounts are added with their signs: coins 100 paid with coins -30 for hearts 5 gives
      // coins 70 and hearts +5. When both sides share a type, only the received amount is applied.
      if (transaction.getReceivingCurrency().getType() == currencies.get(i).getType()) {
        currencies.get(i).setValue(currencies.get(i).getValue() + transaction.getReceivingCurrency().getValue());
      } else if (transaction.getGivenCurrency().getType() == currencies.get(i).getType()) {
        currencies.get(i).setValue(currencies.get(i).getValue() + transaction.getGivenCurrency().getValue());
      }
    }

    if (listener != null) {
      listener.onTransactionSuccess();
    }
  }

  private void send() {
    // Queued transactions go first; the pending snapshot is sent only when the queue is empty.
    if (cacheManager.hasPendingTransactions()) {
      cacheManager.startSending(currencySyncManager);
    } else {
      cacheManager.startSyncing(currencySyncManager);
    }
  }

  private void saveCurrentCurrency() {
    SharedPreferences sharedPreferences = appCtx.getSharedPreferences(CURRENT_CURRENCY_KEY, Context.MODE_PRIVATE);
    HashSet<String> set = new HashSet<String>();
    for (int i = 0; i < currencies.size(); i++) {
      set.add(currencies.get(i).toString());
    }

    // A null version or bonus date removes that key, so a later load reads it back as null.
    sharedPreferences.edit()
            .putStringSet(CURRENT_CURRENCY_KEY, set)
            .putString(CURRENT_VERSION_KEY, version)
            .putString(LAST_GIVEN_DAILY_BONUS, lastGivenDailyBonus)
            .apply();
  }

  private void retainCurrentCurrency() {
    // Without both credentials nothing is stored for syncing and nothing is sent.
    if (authToken == null || playerId == null) {
      CurrencyInformationHelper.instance().log(String.format("(%s) Cannot retain currency without authToken and playerId...", this.getClass().getName()));
      return;
    }
    if (currencies.size() > 0) {
      CurrencySync sync = new CurrencySync();
      for (int i = 0; i < currencies.size(); i++) {
        sync.addCurrency(currencies.get(i));
      }
      sync.setVersion(version);
      sync.setApplicationName(applicationName);
      sync.setAuthToken(authToken);
      sync.setPlayerId(playerId);
      sync.setLastGivenBonus(lastGivenDailyBonus);
      // The snapshot stays in CacheManager until a completed sync clears it; setting a new one
      // replaces the old.
      cacheManager.setSync(sync);
      send();

    } else {
      CurrencyInformationHelper.instance().log(String.format("(%s) Cannot retain currency with no currencies set...", this.getClass().getName()));
    }
  }

  /**
   * If no data can be retrieved, the last known currency state will be retained
   */
  public void updateCurrency() {
    fetchCurrentCurrency();
  }


  /**
   * Credentials are dropped first, so nothing is pushed; the zeroed balances are only saved
   * locally, and a snapshot already held by CacheManager is left in place.
   */
  public void clear() {
    authToken = null;
    playerId = null;
    for (Currency c : currencies) {
      c.setValue(0);
    }
    saveCurrentCurrency();
  }

  private void fetchCurrentCurrency() {
    if (authToken != null) {
      currencySyncManager.loadCurrentCurrencyState(applicationName, authToken);
    }
  }

  private void loadCurrentCurrency() {
    ArrayList<Currency> currencies = new ArrayList<Currency>();
    SharedPreferences sharedPreferences = appCtx.getSharedPreferences(CURRENT_CURRENCY_KEY, Context.MODE_PRIVATE);
    version = sharedPreferences.getString(CURRENT_VERSION_KEY, null);
    lastGivenDailyBonus = sharedPreferences.getString(LAST_GIVEN_DAILY_BONUS, null);

    Set<String> list = sharedPreferences.getStringSet(CURRENT_CURRENCY_KEY, null);
    if (list != null) {
      for (String c : list) {
        currencies.add(Currency.loadFromString(c));
      }
    }

    // An empty or missing stored set keeps the current list, so defaults added earlier stay; the
    // version and bonus date come from storage either way.
    if (currencies != null && currencies.size() > 0) {
      this.currencies = currencies;
    }
    fetchCurrentCurrency();
  }

  private void verifyDailyBonus() {
    askForTime();
  }

  private void askForTime() {
    // The flag is cleared in both callbacks, so a failed request does not block later checks.
    if (askingForTime) {
      return;
    }

    askingForTime = true;
    new Fetcher().fetch(String.format(CURRENT_TIME_URL, timeServiceHost), new Fetcher.FetcherListener() {
      @Override
      public void onFetchResponse(String response) {
        JSONObject json = null;
        Date timestamp = null;
        try {
          json = new JSONObject(response);
          Long currentTime = json.getLong("currentTime");
          // The service's currentTime is read as seconds and turned into milliseconds: 1000
          // becomes 1000000. A reply without it leaves timestamp null, and no bonus logic runs.
          timestamp = new Date(currentTime * 1000);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        if (lastGivenDailyBonus != null) {
          CurrencyInformationHelper.instance().log("date != null: " + (timestamp != null));
          if (timestamp != null && isTodayAfterLastGivenDailyBonus(timestamp)) {
            // The bonus is rescheduled, saved and pushed only when the listener accepts it;
            // declining, or having no listener, leaves the date so the next check offers it again.
            if (listener != null && listener.onDailyBonusReceived()) {
              setNextDailyBonusTomorrow(timestamp);
              saveCurrentCurrency();
              retainCurrentCurrency();
            }
          }
        } else if (timestamp != null) {
          // With no stored date, the first time reply only schedules the next bonus for the
          // following midnight and saves it locally; no bonus is offered.
          setNextDailyBonusTomorrow(timestamp);
          saveCurrentCurrency();
        }

        askingForTime = false;
      }

      @Override
      public void onFetchFailed(Fetcher.HttpStatusCode statusCode) {
        askingForTime = false;
      }
    });
  }

  private void setNextDailyBonusTomorrow(Date date) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
    CurrencyInformationHelper.instance().log(String.format("setNextDailyBonusTomorrow(%s)", dateFormat.format(date)));
    Calendar instance = Calendar.getInstance();
    instance.setTime(date);
    // The time is cut to 00:00:00 of its local day and moved one day on: 14:30:10 on day D becomes
    // 00:00:00 on day D+1.
    instance.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    instance.add(Calendar.DATE, 1);
    lastGivenDailyBonus = dateFormat.format(instance.getTime());
    CurrencyInformationHelper.instance().log(String.format("nextDay: %s", lastGivenDailyBonus));
  }

  private boolean isTodayAfterLastGivenDailyBonus(Date date) {
    CurrencyInformationHelper.instance().log("isTodayAfterLastGivenDailyBonus");
    boolean isAfter = false;
    Date lastGiven = null;
    try {
      SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
      lastGiven = format.parse(lastGivenDailyBonus);
      CurrencyInformationHelper.instance().log(String.format("lastGiven: %s, current: %s", format.format(lastGiven), format.format(date)));
      isAfter = date.getTime() > lastGiven.getTime();
    } catch (ParseException e) {
      e.printStackTrace();
      // A stored date that does not parse is replaced, in memory only, by the next midnight after
      // the given time, and false is returned.
      setNextDailyBonusTomorrow(date);
    }

    return isAfter;
  }

}
