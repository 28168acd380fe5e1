// Stand-in for the GeTui push SDK's GTNotificationMessage (com.igexin.sdk.message), which no Maven
// registry serves. The app only names the type; the stand-in shows no SDK notifications.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
