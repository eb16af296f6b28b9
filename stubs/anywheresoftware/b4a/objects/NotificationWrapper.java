// Stand-in for the visual tool's runtime: a notification. The app only creates one (btpair's
// process globals) and never shows it, so it holds nothing.
package anywheresoftware.b4a.objects;

public class NotificationWrapper {
}
