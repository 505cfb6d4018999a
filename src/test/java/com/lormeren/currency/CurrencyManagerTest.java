/*
 * Tests the currency manager against a MockWebServer that acts as both the time service and the
 * sync service: time requests get serverTime, and every other request gets whatever syncReply
 * holds at that moment. Each test builds a new manager with defaults of 100 coins and 5 hearts and
 * a listener that turns callbacks into strings in events. Transaction checks read events without
 * waiting, while the bonus and sync checks wait up to 5 seconds because those results follow
 * network calls.
 */
package com.lormeren.currency;

import static com.lormeren.currency.Currency.CurrencyType.CURRENCY_COINS;
import static com.lormeren.currency.Currency.CurrencyType.CURRENCY_HEART;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeren.Singletons;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CurrencyManagerTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * Seconds since the epoch, the unit the time-service reply carries.
     */
    private final long serverTime = System.currentTimeMillis() / 1000;
    /**
     * volatile because the server's dispatcher thread reads it while the test thread changes it
     * between requests.
     */
    private volatile String syncReply;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final CurrencyManager.CurrencyManagerListener listener = new CurrencyManager.CurrencyManagerListener() {
        public void onInsufficientCurrency(Currency.CurrencyType type) { events.add("insufficient " + type); }
        public void onTransactionSuccess() { events.add("success"); }
        public boolean onDailyBonusReceived() { events.add("bonus"); return true; }
        public void onSyncSuccess() { events.add("synced"); }
    };

    @Before
    public void setUp() throws Exception {
        Singletons.reset(CurrencyManager.class);
        // Both hosts point at the mock server; the regex drops the base URL's trailing slash so
        // the paths the manager appends start with a single "/".
        CurrencyManager.timeServiceHost = CurrencyManager.currencySyncServiceHost = server.url("").toString().replaceAll("/$", "");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matched by prefix, so a query string on the path does not change the choice.
                if (request.getPath().startsWith("/time-service/currentTime")) {
                    return new MockResponse().setBody("{\"currentTime\":" + serverTime + "}");
                }
                return new MockResponse().setBody(syncReply);
            }
        });
    }

    /**
     * Builds a new manager, the singleton having been reset in setUp, holding 100 coins and 5
     * hearts.
     */
    private CurrencyManager create() {
        CurrencyManager.createInstance(RuntimeEnvironment.getApplication());
        CurrencyManager currencies = CurrencyManager.instance();
        currencies.setListener(listener);
        currencies.addDefaultCurrency(CURRENCY_COINS, 100);
        currencies.addDefaultCurrency(CURRENCY_HEART, 5);
        return currencies;
    }

    @Test
    public void transactionPaysWithCoins() {
        CurrencyManager currencies = create();
        // Both parts apply together: coins 100 - 40 = 60 and hearts 5 + 3 = 8, and
        // onTransactionSuccess comes before makeTransaction returns.
        currencies.makeTransaction(Currency.create(CURRENCY_HEART, 3), Currency.create(CURRENCY_COINS, -40));
        assertEquals("success", events.poll());
        assertEquals(60, currencies.getCurrency(CURRENCY_COINS).getValue());
        assertEquals(8, currencies.getCurrency(CURRENCY_HEART).getValue());
    }

    @Test
    public void transactionIsRefusedForWantOfCoins() {
        CurrencyManager currencies = create();
        // 100 - 140 would leave -40 coins, so the transaction is refused and neither part applies:
        // hearts stay at 5 as well.
        currencies.makeTransaction(Currency.create(CURRENCY_HEART, 3), Currency.create(CURRENCY_COINS, -140));
        assertEquals("insufficient CURRENCY_COINS", events.poll());
        assertEquals(100, currencies.getCurrency(CURRENCY_COINS).getValue());
        assertEquals(5, currencies.getCurrency(CURRENCY_HEART).getValue());
    }

    @Test
    public void dailyBonusIsGivenOnceTheServerTimePassesTheDueDateAndTheNextOneIsKept() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("current_currency", Context.MODE_PRIVATE);
        // A last bonus date long past makes the bonus due as soon as onResume gets the server
        // time.
        prefs.edit().putString("last_given_daily_bonus", "01/01/2020 00:00:00").commit();
        create().onResume();
        assertEquals("bonus", events.poll(5, SECONDS));

        // The next due date is the midnight after the server time in local time; Calendar rolls a
        // day past the month's end into the next month. Example: a server time of 14:20 on some
        // day gives 00:00:00 of the following day, formatted "dd/MM/yyyy HH:mm:ss" as stored.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeInMillis(serverTime * 1000);
        tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
        String due = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(tomorrow.getTime());
        // The stored date may change only after the bonus callback, so this polls up to 50 times
        // at 100 ms, 5 seconds in all.
        for (int i = 0; i < 50 && !due.equals(prefs.getString("last_given_daily_bonus", null)); i++) {
            Thread.sleep(100);
        }
        assertEquals(due, prefs.getString("last_given_daily_bonus", null));
    }

    @Test
    public void syncSavesTheBalancesAndLoadsTheServerOnes() throws Exception {
        CurrencyManager currencies = create();
        currencies.setApplicationName("sueca");
        currencies.setAuthToken("tok");
        currencies.setPlayerId("player-7");
        // The copy the server gives back on save, holding 120 coins.
        JSONObject saved = new JSONObject().put("currencyList", new JSONArray().put(Currency.create(CURRENCY_COINS, 120)));
        syncReply = new JSONObject().put("applicationName", "sueca").put("version", "2").put("playerId", "player-7")
                .put("data", saved.toString()).toString();

        // Receiving 20 coins raises 100 to 120 and sends a save, whose data field carries the new
        // balance.
        currencies.receiveItemFromSpecialEvent(CURRENCY_COINS, 20);
        // next() skips the time-service requests the manager also makes.
        RecordedRequest save = next("/client-service/");
        assertEquals("/client-service/spiad/save?token=tok", save.getPath());
        JSONObject body = new JSONObject(save.getBody().readUtf8());
        assertEquals("player-7", body.getString("playerId"));
        assertEquals(120, new JSONObject(body.getString("data")).getJSONArray("currencyList").getJSONObject(0).getInt("value"));
        assertEquals("synced", events.poll(5, SECONDS));

        // The load reply is a bare currencyList, unlike the save reply; loading replaces the local
        // 120 with the server's 75.
        syncReply = new JSONObject().put("currencyList", new JSONArray().put(Currency.create(CURRENCY_COINS, 75))).toString();
        currencies.updateCurrency();
        assertEquals("/client-service/spiad/load/sueca?token=tok", next("/client-service/").getPath());
        assertEquals("synced", events.poll(5, SECONDS));
        assertEquals(75, currencies.getCurrency(CURRENCY_COINS).getValue());
    }

    /**
     * Skips requests whose path does not start with pathStart; returns null once 5 seconds pass
     * with no request, which the caller's getPath turns into a NullPointerException.
     */
    private RecordedRequest next(String pathStart) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(5, SECONDS);
        } while (request != null && !request.getPath().startsWith(pathStart));
        return request;
    }
}
