// Stand-in for the Xiaomi MiPush SDK's command result (com.xiaomi.mipush.sdk, not served).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's command result also carries a reason and a category; this stub keeps neither.
 */
public class MiPushCommandMessage implements Serializable {
    private String command;
    private long resultCode;
    private final ArrayList<String> commandArguments = new ArrayList<>();

    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }
    public long getResultCode() { return resultCode; }
    public void setResultCode(long resultCode) { this.resultCode = resultCode; }
    public List<String> getCommandArguments() { return commandArguments; }
}
