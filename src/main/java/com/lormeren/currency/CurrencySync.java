/*
 * Holds a player's currency list plus the sync metadata and converts it to and from JSON. The
 * constructors hand a parsed object to initJson, which reads either a flat object with a
 * currencyList array or an envelope whose "data" string holds that flat object; getJson(true)
 * writes the flat shape back out. JSON errors are printed and swallowed, so the constructors never
 * throw JSONException and keep whatever was read before the failure.
 */
package com.lormeren.currency;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CurrencySync {
    /**
     * Versão da troca de dados.
     * Padrão: 1
     */
    private String version = "1";

    /**
     * Nome da aplicação
     */
    private String applicationName = "";

    /**
     * Token de autenticação
     */
    private String authToken = "";

    /**
     * ID de usuário na rede.
     */
    private String playerId = "";

    /**
     * Lista de moedas
     */
    private ArrayList<Currency> currencyList;

    /**
     * Optional on input; when the key is missing the current value stays, which is "" for a new
     * object.
     */
    private String lastGivenBonus = "";

    CurrencySync() {
        currencyList = new ArrayList<>();
    }

    CurrencySync(String json) {
        try {
            initJson(new JSONObject(json));
        } catch (JSONException ex) {
            ex.printStackTrace();
            currencyList = new ArrayList<>();
        }
    }

    CurrencySync(JSONObject json) {
        initJson(json);
    }

    /**
     * Branches on the "data" key. In the flat branch, missing metadata keys fall back to the
     * current field values, and a JSONException stops the loop while keeping the currencies
     * already added. In the envelope branch the metadata is read first, so when the recursive call
     * parses the inner flat object, those envelope values become its fallbacks.
     */
    private void initJson(JSONObject json) {
        try {
            if (!json.has("data")) {
                currencyList = new ArrayList<>();
                // The flat shape saved by CacheManager also carries the metadata.
                applicationName = json.optString("applicationName", applicationName);
                authToken = json.optString("authToken", authToken);
                version = json.optString("version", version);
                playerId = json.optString("playerId", playerId);
                // Required: without a currencyList array the catch below returns with an empty
                // list, though the metadata above has already been set.
                JSONArray array = json.getJSONArray("currencyList");

                try {
                    lastGivenBonus = json.getString("lastGivenBonus");
                } catch (JSONException ex) {
                    // do nothing
                }

                for (int i = 0; i < array.length(); i++) {
                    currencyList.add(Currency.loadFromString(array.getJSONObject(i).toString()));
                }
                return;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            return;
        }

        // Envelope with the sync metadata; the currency list itself is in "data"
        currencyList = new ArrayList<>();
        try {
            // applicationName, version and playerId are required. The first missing one skips the
            // remaining reads and the data parse, which leaves the list empty and the later fields
            // unchanged.
            applicationName = json.getString("applicationName");
            version = json.getString("version");
            try {
                authToken = json.getString("authToken");
            } catch (JSONException ex) {
                // do nothing
            }
            // The envelope may carry playerId as a number or as text; it is kept as a string, e.g.
            // 42 becomes "42".
            playerId = json.getString("playerId");
            // The payload is read as a string and parsed again, matching the string that
            // sendCurrentCurrencyState puts under "data".
            initJson(new JSONObject(json.getString("data")));
        } catch (JSONException ex) {
            // do nothing
        }
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void addCurrency(Currency currency) {
        currencyList.add(currency);
    }

    public void setLastGivenBonus(String lastGivenBonus) {
        this.lastGivenBonus = lastGivenBonus;
    }

    public String getLastGivenBonus() {
        return lastGivenBonus;
    }

    /**
     * Returns a new array on each call, but the Currency objects in it are the same ones held in
     * this object's list.
     */
    Currency[] getCurrencyList() {
        return currencyList.toArray(new Currency[currencyList.size()]);
    }

    /**
     * With allParams false only lastGivenBonus and currencyList are written, the form sent inside
     * an upload's data field. With true the four metadata keys are added, giving the flat shape
     * initJson reads. Returns null if any put fails.
     */
    JSONObject getJson(boolean allParams) {
        JSONObject jsonCurrencySync = null;
        try {
            jsonCurrencySync = new JSONObject();

            if (allParams) {
                jsonCurrencySync.put("applicationName", applicationName);
                jsonCurrencySync.put("authToken", authToken);
                jsonCurrencySync.put("version", version);
                jsonCurrencySync.put("playerId", playerId);
            }

            JSONArray jsonCurrencyList = new JSONArray();

            for (int i = 0; i < currencyList.size(); i++) {
                jsonCurrencyList.put(currencyList.get(i));
            }

            jsonCurrencySync.put("lastGivenBonus", lastGivenBonus);
            jsonCurrencySync.put("currencyList", jsonCurrencyList);
        } catch (JSONException ex) {
            ex.printStackTrace();
            jsonCurrencySync = null;
        }
        return jsonCurrencySync;
    }

}
