/*
 * Builds a single process-wide engine that picks a logging ("intranet") mode, checks the embedded
 * privacy setup, runs the consent flow and hands plugin setup and triggers to an Orchestrator. The
 * constructor stores the singleton, then pings a VPN check; its callback sets the mode either from
 * the ping or from the remote-config flag "log_enabled", and then runs CreateAppEngine.
 * initialize() needs a captured activity; it sets permissions, either all ON or through the
 * privacy flow after a background ID lookup, and then calls orchestrator.setup(). The lifecycle
 * callbacks track the current activity and a list of foreground activity names to report
 * background and foreground changes. Most debug logging runs only while getIsIntranet() is true.
 */
package com.lormeren.appengine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lormeren.appengine.applicationstate.ApplicationState;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.configuration.RemoteAttributes;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.firebaseremoteconfig.FirebaseRemoteConfig;
import com.lormeren.appengine.firebasetoken.ManagerLogTokenFirebase;
import com.lormeren.appengine.http.NetworkUtils;
import com.lormeren.appengine.http.VpnApi;
import com.lormeren.appengine.http.repository.ExecuteCommandConnectVpn;
import com.lormeren.appengine.http.repository.VpnRepository;
import com.lormeren.appengine.http.usecase.VpnUseCase;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.installid.Manager3XMUserId;
import com.lormeren.appengine.installid.ManagerAppLovinUserId;
import com.lormeren.appengine.installid.ManagerInstallId;
import com.lormeren.appengine.installid.ManagerSurveyUserId;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.privacymanager.IPrivacyFlowControllerListener;
import com.lormeren.appengine.privacymanager.PermissionSource;
import com.lormeren.appengine.privacymanager.PrivacyFlowController;
import com.lormeren.appengine.privacymanager.PrivacyManager;
import com.lormeren.appengine.privacymanager.filemanager.PrivacyEmbeddedFileManager;
import com.lormeren.appengine.privacymanager.jsonmodel.Permission;
import com.lormeren.appengine.privacymanager.jsonmodel.PermissionGroup;
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType;
import com.lormeren.appengine.triggerdebug.ManagerTriggerDebug;
import com.lormeren.appengine.triggerdebug.model.Ads;
import com.lormeren.appengine.triggerdebug.model.Analytics;
import com.lormeren.appengine.triggerdebug.model.TriggerStats;
import com.lormeren.appengine.utils.JSONUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class AppEngine implements Application.ActivityLifecycleCallbacks, IEventObserver {

	/**
	 * Names in this group are put into internalTriggers by createInternalTriggers, which makes
	 * executeTrigger send them down the orchestrator's internal path instead of the plugin path.
	 */
	public static final String internalTriggerAppEngineCheckRemoteAttributesAvailable = "AppEngineCheckRemoteAttributesAvailable";
	public static final String internalTriggerPerformTraceStart = "perform_trace_start";
	public static final String internalTriggerPerformTraceStop = "perform_trace_stop";

	/**
	 * initialize() moves INITIAL to INITIALIZING; later values can only come through the
	 * package-private setInitStatus.
	 */
	public enum InitializationStatus { INITIAL, INITIALIZING, INITIALIZED }

	private Application application;
	private Orchestrator orchestrator;
	private RemoteAttributes remoteAttributes;
	private PrivacyFlowController privacyFlowController;
	/**
	 * Set when the last tracked activity stops and cleared on the next tracked resume, so
	 * applicationDidBecomeActive fires once per return to the foreground and not on every resume.
	 */
	private boolean isBackground;
	/**
	 * Holds local class names, one entry per resume; a pause removes only one matching entry.
	 */
	private List<String> foregroundActivities = new ArrayList<>();
	private List<String> excludedAdActivities = new ArrayList<>();
	private List<String> internalTriggers = new ArrayList<>();
	private Activity currentActivity = null;
	/**
	 * Static and assigned in the constructor, so forceLog before the first create() would find it
	 * null.
	 */
	private static Logger logger;
	private String advertisingId;
	private AuditInfo auditInfo;
	/**
	 * Assigned in the constructor before the asynchronous ping, so instance() already works inside
	 * the ping callback; create() clears it first.
	 */
	private static AppEngine instance = null;
	private boolean isIntranet = false;
	private static boolean isIntranetParam;
	private boolean isTriggerStats = true;
	private boolean isGoogleUMP = false;
	private boolean isVpnRemoteConfig = false;

	// status of library initialization
	private InitializationStatus initStatus = InitializationStatus.INITIAL;
 	/**
 	 * Read only once, in initialize(), so it has to be set before that call.
 	 */
 	private boolean forceOnboardConfig;
	FirebaseRemoteConfig firebaseRemoteConfig = new FirebaseRemoteConfig();


	/**
	 * Logging is turned off first and turned back on only if the ping succeeds or remote config
	 * enables it; either branch of the callback ends in CreateAppEngine.
	 */
	private AppEngine(Application app) {
		logger = Logger.getLogger("AppEngine", this.getClass().getName());
		setIntranet(false);
		AppEngine.instance = this;
		this.application = app;
		// Initialized before the ping, because the ping's failure branch reads "log_enabled" from
		// this remote config.
		this.firebaseRemoteConfig.init();
		this.orchestrator = new Orchestrator();
		this.remoteAttributes = new RemoteAttributes();
		this.privacyFlowController = new PrivacyFlowController();

		ExecuteCommandConnectVpn.INSTANCE.pingNew(
				status -> {
					if(!status){
						statusVpnRemoteConfig();
					}else {
						setIntranet(true);
						CreateAppEngine();
					}
				}
		);

	}

	/**
	 * Runs from the ping callback, after the logging mode is chosen, so the intranet checks here
	 * already reflect that choice.
	 */
	private void CreateAppEngine(){
		ApplicationState.instance();

		if (getIsIntranet()) {
			logger.debug("Initializing AppEngine - version 1.9.3-3 - build number:100900303");
		}

		// A missing embedded privacy configuration throws, which aborts creation inside the ping
		// callback.
		if (PrivacyEmbeddedFileManager.INSTANCE.getPrivacyConfigurationFile() == null) {
			throw new IllegalStateException("privacy_center_configuration.json not found! Please, add this file into the res/raw directory.");
		}

		if (ApplicationInfo.getInstance().getAppIdentifier() == null) {
			if (getIsIntranet()) {
				logger.error("The app identifier is undefined. This can cause unexpected behaviors and will prevent the AppEngine" +
						" and its plugins to retrieve an updated configuration over internet.");
			}
			// This usage example is logged whether or not intranet mode is on; only the first line
			// above depends on the mode.
			logger.error("Define it as in this example: \n" +
					"<meta-data " +
					"android:name=\"appengine_app_identifier\" " +
					"android:value=\"EXAMPLE_IDENTIFIER_ANDROID\" />\n" +
					"<meta-data " +
					"android:name=\"appengine_game_name\" " +
					"android:value=\"EXAMPLE_GAME\" />");
		}

		if (getIsIntranet()) {
			logger.debug("Debug environment: " + (ApplicationInfo.getInstance().isDebugEnvironment() ? "YES" : "NO"));
			logger.debug("Country code: " + ApplicationInfo.getInstance().getCountryCode());
			logger.debug("App version: " + ApplicationInfo.getInstance().getAppVersion() + " (version code: "+ ApplicationInfo.getInstance().getAppVersionCode() +")");
			logger.debug("App identifier: " + ApplicationInfo.getInstance().getAppIdentifier());
			logger.debug("Game identifier: " + ApplicationInfo.getInstance().getGameName());
		}

		// Both event names are handled in notifyEvent: consent changes resync Crashlytics logging,
		// and Firebase initialization starts setupLogger.
		EventDispatcher.getInstance().addObserver("PrivacyEvent_ConsentChanged", this);
		EventDispatcher.getInstance().addObserver("AppEngineEvent_FirebaseInitialized", this);

		createInternalTriggers();

		if (getIsIntranet()) logger.debug("AppEngine created");
	}
	/**
	 * Force log regardless its debuggability.
	 *
	 * @param enabled	Send logs even with isDebuggable == false.
	 */
	public static void forceLog(boolean enabled) {
		logger.forceLog(enabled);
	}

	/**
	 * This method must be called in order to setup the plugins, and possibly
	 * triggers the Privacy Regulation Flow.
	 */

	public void initialize() {

		// Any call after the first is ignored, even while the first is still loading in the
		// background; the refusal is logged only in intranet mode.
		if (this.initStatus != InitializationStatus.INITIAL) {
			if (instance().getIsIntranet()) {
				logger.error("AppEngine setup will be ignored due to its current status: " + this.initStatus);
			}
			return;
		}

		// currentActivity is filled only by onActivityCreated and onActivityResumed, so a call
		// from Application.onCreate, before any activity exists, throws here.
		if (this.currentActivity == null) {
			throw new IllegalStateException("Could not setup plugins. Method should be called AFTER Android lifecycle acquires an activity. "
					+ "Check if 'setupWithPlugins' is being called in Application class.");
		}

		// Set before either branch, so calls made while the background lookup below is still
		// running are rejected by the check above.
		this.initStatus = InitializationStatus.INITIALIZING;
		if (this.forceOnboardConfig) {
			if (instance().getIsIntranet()) {
				logger.warn("AppEngine setup forceOnboardConfig");
			}
			// Forced onboarding skips the privacy flow and the ID lookup: all four permissions are
			// set ON and setup runs at once on the calling thread.
			PrivacyManager.INSTANCE.updatePermissions(new PermissionGroup(Permission.ON, Permission.ON, Permission.ON, Permission.ON), PermissionSource.DEFINED_BY_SYSTEM);
			PrivacyManager.INSTANCE.logPermissions();
			this.orchestrator.setup();
		} else {
			// The lookup runs on a new thread, so both listener methods run off the main thread,
			// and the privacy flow uses whatever activity is current when the lookup ends.
			loadAdvertisingId(this.application, new AdvertisingIdLoaderListener() {
				@Override
				public void onAdvertisingIdLoaded() {
					privacyFlowController.runPrivacyFlow(
							ApplicationInfo.getInstance().getAppIdentifier(),
							advertisingId,
							new IPrivacyFlowControllerListener() {
								@Override
								public void onFlowFinished() {
									logPrivacy("Privacy Regulation flow finished");
									updateCrashlyticsPermission();
									PrivacyManager.INSTANCE.logPermissions();
									AppEngine.this.orchestrator.setup();
								}
							},
							currentActivity
					);
				}
				@Override
				public void onError() {
					if (instance().getIsIntranet()) {
						logger.warn("[PRIVACY] advertisingId could not be found! PrivacyRegulationFlow could not run.");
						logger.debug("[PRIVACY] Defining all permissions as: ON");
					}
					PrivacyManager.INSTANCE.updatePermissions(new PermissionGroup(Permission.ON, Permission.ON, Permission.ON, Permission.ON), PermissionSource.DEFINED_BY_SYSTEM);
					PrivacyManager.INSTANCE.logPermissions();
					AppEngine.this.orchestrator.setup();
				}
			});
		}
	}

	// Instance
	public static AppEngine instance() {
		if (AppEngine.instance == null) {
			throw new RuntimeException("Your application must call AppEngine.create(Application app) " +
					"to initialize AppEngine properly.\n");
		}

		return AppEngine.instance;
	}

	// Creates and initialize AppEngine
	public static void create(Application app) {
		// Clearing the singleton first lets a second create() replace the engine, and logging
		// stays off until the new constructor picks a mode.
		AppEngine.instance = null;
		Logger.init(false);
		new AppEngine(app);
	}

	/***
	 * Add an activity to the list of activities that should not
	 * dispatch applicationDidEnterBackground and applicationDidBecomeActive
	 *
	 * @param name name of the activity
	 */
	public void addExcludedActivity(String name) {
		// Entries are compared with getLocalClassName(); excluded activities are neither counted
		// as foreground nor able to cause background or foreground notifications.
		this.excludedAdActivities.add(name);
	}

	/**
	 * AppEngine is plugin agnostic, but depends on them to configure itself.
	 * Initialize it with registered plugins.
	 *
	 * @param plugins List of all valid plugins to be registered.
	 */
	public void setupWithPlugins(RegisteredPlugins plugins) {
		this.orchestrator.setRegisteredPlugins(plugins);
	}

	/**
	 * Return the Plugin object corresponding to the given ID.
	 *
	 * @param identifier String of the Plugin's ID
	 * @return The Plugin object
	 */
	public IPlugin getPluginWithIdentifier(String identifier) {
		return this.orchestrator.getPluginWithIdentifier(identifier);
	}

	/**
	 *  This method must be called before initialize to avoid privacy dialogues
	 *
	 * @param isForceOnboardConfig for avoid Privacy Dialog
	 */

	public void setForceOnboardConfig(boolean isForceOnboardConfig){
	        this.forceOnboardConfig = isForceOnboardConfig;
	}

	/**
	 * Perform Engine Trigger and notify plugins
	 *
	 * @param params - a Object Map with params to be used by plugins
	 */
	public void executeTrigger(String triggerName, final Map<String, Object> params) {
		// internalTriggers is empty until CreateAppEngine has run, so any name sent before that
		// goes to the plugin path.
		if (isInternalTrigger(triggerName)) {
			this.orchestrator.executeInternalTrigger(triggerName, params);
		} else {
			this.orchestrator.executeTrigger(triggerName, params);
		}
	}

	/**
	 * Perform Engine Trigger and notify plugins with empty params
	 * @param triggerName - Name of the trigger
	 */
	public void executeTrigger(String triggerName) {
		executeTrigger(triggerName, new HashMap<String, Object>());
	}

	/**
	 * Perform Engine Trigger and notify plugins
	 * @param triggerName - Name of the trigger
	 * @param jsonParams - A JSON formatted String
	 * @param activity - The Activity to be used by plugins
	 */
	public void executeTrigger(String triggerName, final String jsonParams, Activity activity) {
		// The parsed map gets the activity under the key "Activity". Unlike the other overloads,
		// this one never checks the internal list, so internal names also go to the plugin path.
		final Map<String, Object> params = JSONUtils.convertJsonArrayToMap(jsonParams);
		if (activity != null) {
			params.put("Activity", activity);
		}
		this.orchestrator.executeTrigger(triggerName, params);
	}

	/**
	 * Perform Engine Trigger and notify plugins
	 * @param triggerName - Name of the trigger
	 * @param jsonParams - A JSON formatted String
	 */
	public void executeTrigger(String triggerName, final String jsonParams) {
		final Map<String, Object> params = JSONUtils.convertJsonArrayToMap(jsonParams);
		if (isInternalTrigger(triggerName)) {
			this.orchestrator.executeInternalTrigger(triggerName, params);
		} else {
			this.orchestrator.executeTrigger(triggerName, params);
		}
	}

	/**
	 * Get the main application instance
	 * @return Application instance
	 */
	public Application getApplication() {
		return this.application;
	}

	public AppConfiguration getAppConfiguration() {
		return this.orchestrator == null? null : this.orchestrator.getAppConfiguration();
	}

	public PrivacyFlowController getPrivacyFlowController() {
		return this.privacyFlowController;
	}

	/**
	 * This method will return the current activity.
	 * @return the current activity
	 */
	public Activity getCurrentActivity() {
		return this.currentActivity;
	}

	/**
	 * This method provides the Application Context.
 	 * @return the application context
	 */
	public Context getApplicationContext() {
		return this.application.getApplicationContext();
	}


	// Activity states

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Only the first created activity is kept here; each later resume overwrites
		// currentActivity.
		if (this.currentActivity == null) {
			this.currentActivity = activity;
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		this.currentActivity = activity;

		// While initializing the AppEngine, the Initial Consent dialog may be
		// requested from the user.
		if (instance().getInitStatus() == AppEngine.InitializationStatus.INITIALIZING) {
			if (this.privacyFlowController != null) {
				if (this.privacyFlowController.isRequestingInitialConsentFromUser()) {
					// Initial Consent Activity may be paused if user switches the app, for example.
					// Hence, if this activity is not the current one, call again the Initial Consent flow.
					if (!activity.getLocalClassName().contains("InitialConsent")) {
						if (instance().getIsIntranet()) {
							logger.verbose("App was showing Initial Consent. Requesting consent from user again...");
						}
						this.privacyFlowController.requestConsentFromUser();
					}
				}
			}
		}

		// Example: A resumes, giving [A]; starting B pauses A, giving [], then B resumes, giving
		// [B]; A stops with the list not empty, so no background event. When B later stops with
		// the list empty, the background event fires, and B's next resume fires
		// applicationDidBecomeActive.
		if(!this.excludedAdActivities.contains(activity.getLocalClassName())) {
			final String activityName = activity.getLocalClassName();
			this.foregroundActivities.add(activityName);
			if (this.isBackground) {
				// Application is back to foreground
				this.isBackground = false;
				this.orchestrator.applicationDidBecomeActive(activity);
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// remove(Object) drops only the first matching name, which pairs each pause with one
		// earlier resume.
		if(!this.excludedAdActivities.contains(activity.getLocalClassName())) {
			final String activityName = activity.getLocalClassName();

			if (this.foregroundActivities.contains(activityName)) {
				this.foregroundActivities.remove(activityName);
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if(!this.excludedAdActivities.contains(activity.getLocalClassName())) {
			// The stop decides whether the app went to the background, because by then the next
			// activity has already resumed if the user only moved between screens.
			if (this.isApplicationClosed()) {
				// Application entered the background
				this.isBackground = true;
				this.orchestrator.applicationDidEnterBackground(activity);
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	// Private methods
	private boolean isApplicationClosed() {
		return (this.foregroundActivities.size() == 0);
	}

	// Getters and setters

	public RemoteAttributes getRemoteAttributes() {
		return this.remoteAttributes;
	}

	/**
	 * Package-private, so only classes in this package, such as the Orchestrator, can move the
	 * status past INITIALIZING.
	 */
	void setInitStatus(InitializationStatus status) {
		this.initStatus = status;
	}
	public InitializationStatus getInitStatus() {
		return this.initStatus;
	}
	public String getAdvertisingId() {
		return this.advertisingId;
	}

	public String getInstallId() {
		return ManagerInstallId.INSTANCE.getInstallId();
	}

	public String getAppLovinUserId() {
		return ManagerAppLovinUserId.INSTANCE.getAppLovinId();
	}

	public String getSurveyUserId() {
		return ManagerSurveyUserId.INSTANCE.getSurveyUserId();
	}

	public String getX3mUserId() {
		return Manager3XMUserId.INSTANCE.getX3mUserId();
	}

	public String getStringRemoteConfig(String key) {
		return (String) this.firebaseRemoteConfig.getStringRemoteConfig(key);
	}

	public double getNumberRemoteConfig(String key) {
		return this.firebaseRemoteConfig.getNumberRemoteConfig(key);
	}

	public boolean getBooleanRemoteConfig(String key) {
		return this.firebaseRemoteConfig.getBooleanRemoteConfig(key);
	}

	public String getStringForJsonRemoteConfig(String key) {
		return this.firebaseRemoteConfig.getStringForJsonRemoteConfig(key);
	}

	@Override
	public void notifyEvent(Event event) {
		switch (event.getType()) {
			case "PrivacyEvent_ConsentChanged":
                this.updateCrashlyticsPermission();
				break;
			case "AppEngineEvent_FirebaseInitialized":
				this.setupLogger();
				break;
		}
	}

	private interface AdvertisingIdLoaderListener {
		void onAdvertisingIdLoaded();
		void onError();
	}

	/**
	 * Runs on a plain new thread, because reading the advertising ID info is a blocking call; any
	 * exception, including a failed lookup, ends in listener.onError().
	 */
	private void loadAdvertisingId(final Context ctx, final AdvertisingIdLoaderListener listener) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (instance().getIsIntranet()) {
					logger.verbose("Getting advertisingId");
				}
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);

					// The stored field takes the install ID; the value read from the advertising
					// ID client is used only in the log line below.
					AppEngine.this.advertisingId = ManagerInstallId.INSTANCE.getInstallId();
					if (instance().getIsIntranet()) {
						logger.verbose("AdvertisingId = %s", "[" + adInfo.getId() + "]");
						logger.verbose("InstallID = %s", "[" + AppEngine.this.advertisingId + "]");
					}
					listener.onAdvertisingIdLoaded();
				}
				catch (Exception e) {
					if (instance().getIsIntranet()) {
						logger.error("Error getting advertisingId: %s", e.getMessage());
					}
					listener.onError();
				}
			}
		}).start();
	}
	private void createConsentChanged() {
		EventDispatcher.getInstance().addObserver("PrivacyEvent_ConsentChanged", this);
	}

	private void createInternalTriggers() {
		this.internalTriggers.add(AppEngine.internalTriggerAppEngineCheckRemoteAttributesAvailable);
		this.internalTriggers.add(AppEngine.internalTriggerPerformTraceStart);
		this.internalTriggers.add(AppEngine.internalTriggerPerformTraceStop);
	}
	/**
	 * A linear scan of the internal names; a null triggerName matches nothing, because
	 * equals(null) returns false.
	 */
	private boolean isInternalTrigger(String triggerName) {
		for (String each : this.internalTriggers) {
			if (each.equals(triggerName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps the Crashlytics crash permission to the logger: ON turns sending logs on, and OFF or
	 * SAFE turn it off. The mode changes only when it differs from the current one, and a null
	 * permission leaves it as it is.
	 */
	private void updateCrashlyticsPermission() {
		final Permission crashlyticsPermission = PrivacyManager.INSTANCE.getPermission(ProviderType.CRASH, "Crashlytics");
		if (crashlyticsPermission != null) {
			switch (crashlyticsPermission) {
				case ON:
					if (!Logger.getSendLogsToCrashlytics()) {
						if (instance().getIsIntranet()) {
							logPrivacy("Enabling 'sendLogsToCrashlytics'...");
						}
						Logger.setSendLogsToCrashlyticsMode(true);
					}
					break;
				case OFF:
				case SAFE:
					if (Logger.getSendLogsToCrashlytics()) {
						logPrivacy("Disabling 'sendLogsToCrashlytics'...");
						Logger.setSendLogsToCrashlyticsMode(false);
					}
					break;
				default:
					break;
			}
		}
	}

	private void logPrivacy(String message) {
		if (instance().getIsIntranet()) {
			logger.verbose("[PRIVACY] %s", message);
		}
	}

	/**
	 * Runs only when remote config has not already chosen the mode; builds the Retrofit, VpnApi,
	 * repository and use-case chain to ask for VPN status.
	 */
	private void setupLogger() {
		if (!this.isVpnRemoteConfig()) {
			Retrofit retrofit = NetworkUtils.Companion.getRetrofitInstance();
			VpnApi vpnApi = retrofit.create(VpnApi.class);
			VpnRepository vpnRepository = new VpnRepository(vpnApi);
			VpnUseCase vpnUseCase = new VpnUseCase(vpnRepository);

			vpnUseCase.getVPNStatus(vpnStatus -> {
				// The flag is checked again inside the callback, because remote config may have
				// chosen the mode while the request was in flight.
				if (!this.isVpnRemoteConfig()) {
					AppEngine.this.setIntranet(vpnStatus);
					if (!this.getIsIntranet()) {
						statusVpnRemoteConfig();
					}
				}

				// In intranet mode, the Firebase token is logged and, on Android 11 (API 30) and
				// above, an audit callback is registered.
				if (getIsIntranet()) {
					ManagerLogTokenFirebase.INSTANCE.infoTokenLogger();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						new AuditInfo(AppEngine.this.application,true).registerCallBack();
					}

				}

			});

		}
	}

	/**
	 * If "log_enabled" is true, the mode is marked as chosen by remote config and intranet logging
	 * is turned on. Otherwise the mark is cleared and intranet stays as it was. Both branches then
	 * run CreateAppEngine.
	 */
	private void statusVpnRemoteConfig() {
		if (this.getBooleanRemoteConfig("log_enabled")) {
			this.setVpnRemoteConfig(true);
			setVpnRemoteConfig(true);
			setIntranet(getBooleanRemoteConfig("log_enabled"));
			setIntranet(getBooleanRemoteConfig("log_enabled"));
			setIntranet(getBooleanRemoteConfig("log_enabled"));
			CreateAppEngine();
		}else {
			this.setVpnRemoteConfig(false);
			setVpnRemoteConfig(false);
			CreateAppEngine();
		}
	}
	/**
	 * True forces intranet logging on; false only clears the remote-config mark and leaves the
	 * current intranet value.
	 */
	public void setVpnRemote(boolean vpnRemote) {
		this.setVpnRemoteConfig(vpnRemote);
		if(vpnRemote){
			this.setIntranet(true);
		}
	}
	public boolean getIsIntranet(){
		return isIntranet;
	}

	/**
	 * Also reinitializes the Logger with the same flag, so each call switches the logging mode
	 * globally.
	 */
	public void setIntranet(boolean intranet) {
		this.isIntranet = intranet;
		Logger.init(intranet);

	}

	public boolean isVpnRemoteConfig() {
		return isVpnRemoteConfig;
	}

	public void setVpnRemoteConfig(boolean vpnRemoteConfig) {
		isVpnRemoteConfig = vpnRemoteConfig;
	}

	/*Trigger Stats*/
	public void registerAdsTriggerStats(String ads, String network, boolean statusAds){
		Ads modelDataAds = new Ads(ads, network, statusAds);
		ManagerTriggerDebug.INSTANCE.registerAds(modelDataAds);
	}
	public void registerAnalytics(String analytics, boolean statusAds){
		Analytics modelDataAnalytics = new Analytics(analytics, statusAds);
		ManagerTriggerDebug.INSTANCE.registerAnalytics(modelDataAnalytics);
	}

	/**
	 * When stats are enabled, returns the Gson JSON of ManagerTriggerDebug's current stats; when
	 * disabled, returns an empty string.
	 */
	public String getTriggerStatsJson(){
		String AppEngineDebugJson = "";
		if(isTriggerStats){
			TriggerStats triggerStats = ManagerTriggerDebug.INSTANCE.getTriggerStats();
			Gson gson = new Gson();
			AppEngineDebugJson = gson.toJson(triggerStats);
			if (instance().getIsIntranet()) {
				logger.verbose("The getTriggerStatsJson result => "+ AppEngineDebugJson);
			}
			return AppEngineDebugJson;
		}
		if (instance().getIsIntranet()) {
			logger.verbose("The getTriggerStatsJson result => set to false");
		}
		return AppEngineDebugJson;
	}
	public void setIsTriggerStats(boolean value){
		this.isTriggerStats = value;
	}

	public void getPermission(){
		PrivacyManager.INSTANCE.getPermission(ProviderType.ANALYTICS, "Adjust");
	}

}
