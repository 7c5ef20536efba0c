/*
 * Collects the string names used to report metrics: counters, download and install timings, DFU
 * outcomes, timers, source names, error names and app-install outcomes. The class is final and its
 * only constructor is private, so it serves purely as a namespace for constants.
 */
package com.amazon.tv.forcedotaupdater.v2;

final class MetricsConstants {
	/*COUNTERS*/
	private static final String METRIC_COUNTER_ERROR_HEADER = "OtaError_";
	private static final String METRIC_COUNTER_APP_OTA_ERROR_HEADER = "AppOtaError_";
	/**
	 * Counter names for update checks, network problems, app-install completion and forced-update
	 * kinds.
	 */
	public static final String METRIC_COUNTER_UPDATE_FOUND = "OtaUpdateFound";
	public static final String METRIC_COUNTER_TOTAL_ATTEMPTS = "OtaTotalAttempts";
	public static final String METRIC_COUNTER_NO_UPDATE = "OtaNoUpdate";
	public static final String METRIC_COUNTER_FAILED_OTA_CHECK = "OtaUpdateCheckFailed";
	public static final String METRIC_COUNTER_NETWORK_LOST = "OtaNetworkLost";
	public static final String METRIC_COUNTER_NETWORK_SLOW = "OtaNetworkSlow";
	public static final String METRIC_COUNTER_FORCED_OTA_CHECK_ATTEMPTS = "ForcedOtaCheckAttempts";
	public static final String METRIC_COUNTER_APP_INSTALL_COMPLETE = "AppInstallComplete";
	public static final String METRIC_COUNTER_APP_INSTALL_COMPLETE_WITH_ERRORS = "AppInstallCompleteWithErrors";
	public static final String METRIC_COUNTER_APP_INSTALL_TIME = "AppInstallTime";
	public static final String METRIC_COUNTER_USER_PRESSED_BACK_UPON_ERROR = "UserPressedBackUponError";
	public static final String METRIC_COUNTER_FORCED_APP_UPDATE = "ForcedAppUpdateFound";
	public static final String METRIC_COUNTER_FORCED_OS_UPDATE = "ForcedOSUpdateFound";
	
	/* DOWNLOAD/INSTALL METRICS */
	public static final String METRIC_COUNTER_DOWNLOAD_SUCCESS = "OtaDownloadSuccess";
	public static final String METRIC_TIME_DOWNLOAD = "OtaDownloadTime";
	public static final String METRIC_TIME_INSTALL = "OtaInstallTime";
	
	/*DFU*/
	public static final String METRIC_DFU_STARTED = "OtaDfuStarted";
	public static final String METRIC_DFU_ERROR = "OtaDfuError";
	public static final String METRIC_DFU_UPDATED = "OtaDfuUpdated";
	public static final String METRIC_DFU_NO_UPDATE = "OtaDfuNoUpdate";
	
	/* TIMERS */
	public static final String METRIC_TIMER_FORCED_OTA_TOTAL_TIME_SPENT_MS = "ForcedOtaTotalTimeSpentMs";
	public static final String METRIC_TIMER_FORCED_OTA_TIME_SPENT_BEFORE_ERROR_MS = "ForcedOtaTimeSpentBeforeErrorMs";
	public static final String METRIC_TIMER_FORCED_OTA_TIME_SPENT_BEFORE_NETWORK_ERROR_MS = "ForcedOtaTimeSpentBeforeNetworkErrorMs";

	/* SOURCES */
	public static final String METRIC_SOURCE_FOTA = "FOTA";
	/**
	 * Source names identify which component reported a metric.
	 */
	public static final String OTA_PRESENTER = "OtaPresenter";
	public static final String OTA_CHECKER_SERVICE = "OtaCheckerService";
	
	public static final String METRIC_FORCED_OTA_ERROR = "ForcedOtaError";

	public static final String APP_UPDATES_PRESENTER = "AppUpdatesPresenter";

	public static final String METRIC_TRIGGER_APP_UPDATES_INSTALL = "AppInstallTriggered";

	/**
	 * Together with the success name below, these form six outcomes for beginning an app install:
	 * five named failure causes and one success.
	 */
	public static final String METRIC_APP_INSTALL_BEGIN_FAILURE_OTHER_EXCEPTION = "AppInstallBeginFailureOtherException";

	public static final String METRIC_APP_INSTALL_BEGIN_FAILURE_OTA_EXCEPTION = "AppInstallBeginFailureOtaException";

	public static final String METRIC_APP_INSTALL_BEGIN_FAILURE_NULL_UPDATES = "AppInstallBeginFailureNullUpdates";

	public static final String METRIC_APP_INSTALL_BEGIN_FAILURE_UPDATES_NOT_READY = "AppInstallBeginFailureUpdatesNotReady";

	public static final String METRIC_APP_INSTALL_BEGIN_FAILURE_HAS_OS_UPDATES = "AppInstallBeginFailureHasOSUpdates";

	public static final String METRIC_APP_INSTALL_BEGIN_SUCCESS = "AppInstallBeginSuccess";

	/**
	 * The no-download-progress failure has separate names for system OTA and app OTA, so the two
	 * can be counted apart.
	 */
	public static final String FATAL_NO_DOWNLOAD_PROGRESS_SYSTEM_OTA = "OtaNoDownloadProgressSystemOta";
	
	public static final String FATAL_NO_DOWNLOAD_PROGRESS_APP_OTA = "OtaNoDownloadProgressAppOta";

	/**
	 * The private constructor prevents instances; the constants are reached statically.
	 */
	private MetricsConstants() {}
}
