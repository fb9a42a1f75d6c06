/*
 * Lazily creates a single shared instance whose audit flag is filled in asynchronously. The first
 * getInstance call sends one audit configuration request, and isInAudit returns false until that
 * request finishes.
 */
package cn.symetix.gallavia.utils;

import com.garretra.kshare.requestobjs.Audit;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

public class AuditUtils {
	private static final String TAG = "AuditUtils";
	private static AuditUtils _instance = null;
	private boolean isAudit = false;

	public static AuditUtils getInstance() {
		if (_instance == null) {
			_instance = new AuditUtils();

			Audit audit = new Audit();
			audit.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					super.onRequestFinished(obj);
					if (null != obj && obj instanceof Audit) {
						_instance.isAudit = ((Audit) obj).isAudit();
					}
				}
			});
			// Sent only once, when the instance is first created. If it never finishes, or returns
			// a non-Audit object, the flag stays false.
			audit.getAuditConfig();
		}

		return _instance;
	}

	public boolean isInAudit() {
		return isAudit;
	}

}
