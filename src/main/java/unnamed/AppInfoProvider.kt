package unnamed

/** The app's own facts, set by its Application at start and read by its pages. */
object AppInfoProvider {
    @JvmStatic
    var appInfo: AppInfo? = null
}

class AppInfo(val versionName: String?, val isExtLayoutShown: Boolean)
