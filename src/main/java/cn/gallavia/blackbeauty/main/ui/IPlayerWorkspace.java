/*
 * Contract for a host that shows, fetches and removes a zone fragment, and exposes and toggles its
 * workspace.
 */
package cn.gallavia.blackbeauty.main.ui;

import cn.symetix.gallavia.widget.Workspace;
import cn.symetix.gallavia.zone.ZoneFragmentNew2;

public interface IPlayerWorkspace {
    boolean showZone();
    ZoneFragmentNew2 getZoneFragment();
    void removeZone();
    Workspace getWorkspace();
    int getWorkspaceIdx();
    void enableWorkspace(boolean enable);
}
