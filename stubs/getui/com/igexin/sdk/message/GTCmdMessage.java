// Stand-in for the GeTui push SDK's GTCmdMessage (com.igexin.sdk.message), which no Maven registry
// serves. The app only names the type; the stand-in sends no command results.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
