/*
 * Collects Android runtime permissions by numbered group, requests them through the HttpResult
 * request builder, and reports the outcome to a QuadCallback as code 1 for granted or 0 for
 * denied. A caller chains create, one or more add methods, an optional setListener, then
 * requestNow or requestDelayed. requestPermissions must run before any result handling, because
 * onPermissionsResult reads the request it stores. permissionMap and addedGroups are shared by the
 * request, the tip text and the storage-media sync, and rationaleShown decides whether a denial
 * gets a second chance or ends the flow.
 */
package app.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.app.client.R;
import com.brasaNex.platform.enums.DialogPick;
import com.brasaNex.platform.enums.DialogType;
import com.brasaNex.platform.tools.AppLogs;
import com.brasaNex.platform.tools.MediaManager;
import com.brasaNex.platform.ui.SuperActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.core.base.AppContext;
import app.ui.util.ResourceUtils;
import app.util.StringUtils;
import app.dialog.MessageDialog;
import app.event.QuadCallback;
import app.ui.platform.DialogUtils;
import permission.core.CacheUtils;
import permission.core.HttpResult;
import permission.core.PermissionAction;
import permission.core.RationaleHandler;
import permission.core.RequestParams;
import permission.core.RequestPart;

public class PermissionRequester
{
    // Builds and runs a runtime permission request. Denied permissions lead to a
	// rationale dialog, or to a prompt that opens the system settings page.

	public boolean				rationaleShown;
	/**
	 * Set by requestPermissions; onPermissionsResult asks it for pending params, so it must be
	 * non-null before any denial or settings-page return is handled.
	 */
	public RequestPart			request;
	public Context				context;
	public SuperActivity		superActivity;
	public Activity			activity;
	/**
	 * Maps each requested permission to the group index that added it. Its keys form the request
	 * array, and buildTip uses it to map denied permissions back to groups; if two groups shared a
	 * permission, the later put would win.
	 */
	public HashMap<String, Integer> permissionMap;
	/**
	 * Group indices in the order they were added; it blocks adding a group twice, numbers the tip
	 * list, and tells syncMediaState whether storage (group 1) was requested.
	 */
	public ArrayList<Integer>  addedGroups;
	/**
	 * Holds the tip for the most recently added group only; buildTip returns it when at most one
	 * group was added.
	 */
	public String				tipText;
	public QuadCallback		listener;
	/**
	 * When set, buildTip returns it unchanged in place of any generated tip.
	 */
	public String 				customTip;
	/**
	 * Multi-group tip built by buildTip: it starts from the header resource, and each call appends
	 * a newline and a numbered list to whatever it already holds.
	 */
	public String 				tipBuffer;
	
	/**
	 * Leaves permissionMap and addedGroups null, so the add methods and hasAllPermissions need an
	 * instance made by create.
	 */
	public PermissionRequester()
	{
		rationaleShown = false;
		request = null;
		tipText = "";
		addedGroups = null;
		permissionMap = null;
		context = null;
		activity = null;
		superActivity = null;
		listener = null;
		customTip = "";
		tipBuffer = "";
	}
	
	/**
	 * Stores the context in exactly one of three fields, testing SuperActivity before Activity,
	 * and getContext reads them back in the same order. Only a SuperActivity can take the
	 * settings-page hand-off in showSettingsDialog.
	 */
	public static PermissionRequester create(Context context)
	{
		PermissionRequester builder = new PermissionRequester();
		builder.permissionMap = new HashMap<String, Integer>(3);
		builder.addedGroups = new ArrayList<Integer>(1);
		if (context instanceof SuperActivity)
		{
			builder.superActivity = (SuperActivity) context;
		}
		else if (context instanceof Activity)
		{
			builder.activity = (Activity) context;
		}
		else
		{
			builder.context = context;
		}
		return builder;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Permission groups: each index maps to a permission set and to a tip
	// string shown in the rationale dialog.
	//
	////////////////////////////////////////////////////////////////////////////
	
	public PermissionRequester addStoragePermission()
	{
		// addPermissionGroup returns false for a repeated or unknown index, so tipText changes
		// only when the group is new; after storage and then camera, tipText holds the camera tip.
		boolean added = addPermissionGroup(1);
		if (added)
		{
			String tip = getTipText(1);
			tipText = ResourceUtils.getFormattedString(R.string.permission_tip_groups, tip);
		}
		return this;
	}
	
	public PermissionRequester addCameraPermission()
	{
		boolean added = addPermissionGroup(2);
		if (added)
		{
			String tip = getTipText(2);
			tipText = ResourceUtils.getFormattedString(R.string.permission_tip_groups, tip);
		}
		return this;
	}

	/**
	 * The permissions an app update needs: storage for the downloaded package (group 1).
	 */
	public PermissionRequester addRequiredPermissions()
	{
		return addStoragePermission();
	}

	/**
	 * Adds the READ_PHONE_STATE permission to the request.
	 */
	public PermissionRequester addPhonePermission()
	{
		boolean added = addPermissionGroup(9);
		if (added)
		{
			String tip = getTipText(9);
			// Formats with permission_tip_phone, not the permission_tip_groups format used by the
			// storage and camera adders.
			tipText = ResourceUtils.getFormattedString(R.string.permission_tip_phone, tip);
		}
		return this;
	}

	/**
	 * A duplicate index, or one that getPermissions does not know, returns false and touches
	 * neither collection; otherwise the index is appended and each of its permissions is mapped to
	 * it.
	 */
	public final boolean addPermissionGroup(int index)
	{
		if (addedGroups.contains(index))
		{
			return false;
		}
		String[] permissions = getPermissions(index);
		if (permissions == null)
		{
			return false;
		}
		addedGroups.add(index);
		for (String permission : permissions)
		{
			permissionMap.put(permission, index);
		}
		return true;
	}
	
	public static String[] getPermissions(int groupIndex)
	{
		// Indices 1 to 8 return the shared CacheUtils arrays, and 9 to 15 build a new one- or
		// two-entry array on each call; any other index gives null, which addPermissionGroup
		// treats as unknown.
		switch (groupIndex)
		{
		case 1:
			return CacheUtils.STORAGE;
		case 2:
			return CacheUtils.CAMERA;
		case 3:
			return CacheUtils.CALENDAR;
		case 4:
			return CacheUtils.CONTACTS;
		case 5:
			return CacheUtils.LOCATION;
		case 6:
			return CacheUtils.MICROPHONE;
		case 7:
			return CacheUtils.SENSORS;
        case 8:
            return CacheUtils.SMS;
        case 9:
        	return new String[] { Manifest.permission.READ_PHONE_STATE };
		case 10:
			return new String[] { Manifest.permission.CALL_PHONE };
		case 11:
			return new String[] { Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG };
		case 12:
			return new String[] { Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP };
		case 13:
			return new String[] { Manifest.permission.PROCESS_OUTGOING_CALLS };
		case 14:
			return new String[] { Manifest.permission.REQUEST_INSTALL_PACKAGES };
		case 15:
			return new String[] { Manifest.permission.WRITE_APN_SETTINGS };
		default:
			return null;
		}
	}
	
	public final String getTipText(int index)
	{
		// Uses the same indices as getPermissions; 14 and 15 share the install tip, and an unknown
		// index gives an empty string, which buildTip still numbers as a list entry.
		switch (index)
		{
		case 1:
			return ResourceUtils.getString2(R.string.permission_storage);
		case 2:
			return ResourceUtils.getString2(R.string.permission_camera);
		case 3:
			return ResourceUtils.getString2(R.string.permission_calendar);
		case 4:
			return ResourceUtils.getString2(R.string.permission_contacts);
		case 5:
			return ResourceUtils.getString2(R.string.permission_location);
		case 6:
			return ResourceUtils.getString2(R.string.permission_microphone);
		case 7:
			return ResourceUtils.getString2(R.string.permission_sensors);
		case 8:
			return ResourceUtils.getString2(R.string.permission_sms);
		case 9:
			return ResourceUtils.getString2(R.string.permission_phone_state);
		case 10:
			return ResourceUtils.getString2(R.string.permission_phone_call);
		case 11:
			return ResourceUtils.getString2(R.string.permission_phone_log);
		case 12:
			return ResourceUtils.getString2(R.string.permission_sip);
		case 13:
			return ResourceUtils.getString2(R.string.permission_outgoing_call);
		case 14:
			return ResourceUtils.getString2(R.string.permission_install);
        case 15:
            return ResourceUtils.getString2(R.string.permission_install);
		default:
			return "";
		}
	}

	public boolean hasAllPermissions()
	{
		// Runtime permission checks exist only from Android M, so older versions report everything
		// granted; a null context and an empty permissionMap also end in true.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			return true;
		}
		Context context = getContext();
		if (context == null)
		{
			return true;
		}
		
		Set<String> keys = permissionMap.keySet();
		for (String permission : keys)
		{
			if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED)
			{
				return false;
			}
		}
		return true;
	}
	
	public final Context getContext()
	{
		if (superActivity != null)
		{
			return superActivity;
		}
		else if (activity != null)
		{
			return activity;
		}
		else if (context != null)
		{
			return context;
		}
		else
		{
			// Falls back to the application-wide context from AppContext when none of the three
			// fields is set.
			return AppContext.getContext();
		}
	}

	public void requestNow()
	{
		requestDelayed(0);
	}

	public void requestDelayed(long delayMs)
	{
		// A positive delay posts the request to the context's main looper; zero or a negative
		// value runs it at once on the calling thread.
		if (delayMs > 0)
		{
			Handler handler = new Handler(getContext().getMainLooper());
			postRequest(handler, delayMs);
		}
		else
		{
			requestPermissions();
		}
	}

	/**
	 * The listener gets code 1 when everything is granted and 0 on a final denial, with the other
	 * three arguments null in every call made here.
	 */
	public PermissionRequester setListener(QuadCallback listener)
	{
		this.listener = listener;
		return this;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Result processing. Returning from the settings page (request code 10010)
	// re-evaluates the denied permissions.
	//
	////////////////////////////////////////////////////////////////////////////
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the settings-page request code is handled. The hosting activity must forward
		// results here; for a SuperActivity, showSettingsDialog registers this requester on it
		// before the page opens.
		if (requestCode == 10010)
		{
			if (hasAllPermissions())
			{
				syncMediaState(true);
				if (listener != null)
				{
					listener.invoke(1, null, null, null);
				}
			}
			else
			{
				// Passing null makes buildTip list every added group; if rationaleShown is already
				// true, this goes straight to the final denial with listener code 0.
				onPermissionsResult(null);
			}
		}
	}

	public final void showSettingsDialog()
	{
		MessageDialog dialog = new MessageDialog(getContext());
		dialog.setTitle(R.string.permission_title);
		dialog.setMessage(R.string.permission_go_settings);
		dialog.setCancelable(false);
		dialog.setCallbackOnCancel(true);
		dialog.setHeaderResources(R.string.permission_header, R.string.permission_subtitle);
		dialog.configure(DialogType.ok_cancel, new MessageDialog.DialogCallback() {
			@Override
			public void onPick(DialogPick pick, MessageDialog dialog, Object tag, Object data)
			{
				// Any pick other than ok is handled as a final denial, with a toast and listener
				// code 0.
				if (pick == DialogPick.ok)
				{
					// open the system settings page with request code 10010 (a SuperActivity hands its result back)
					if (superActivity != null)
						superActivity.permissionRequester = PermissionRequester.this;
					HttpResult.settingPage(getContextOf(PermissionRequester.this)).start(10010);
					// without a SuperActivity the denial is reported right away
					if (superActivity == null)
					{
						updateMediaState(PermissionRequester.this, false);
						if (listener != null)
						{
							listener.invoke(0, null, null, null);
						}
					}
				}
				else
				{
					// denied
					DialogUtils.showMessage(getContextOf(PermissionRequester.this), ResourceUtils.getString2(R.string.permission_denied));
					updateMediaState(PermissionRequester.this, false);
					if (listener != null)
					{
						listener.invoke(0, null, null, null);
					}
				}
			}
		});
		dialog.show();
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Request driver: requests every permission collected in permissionMap.
	//
	////////////////////////////////////////////////////////////////////////////
	
	public final void requestPermissions()
	{
		// Reset so each fresh request may show the rationale dialog once more.
		rationaleShown = false;
		String[] permissionArray = getPermissionArray();
		// The array comes from permissionMap keys, so its order follows HashMap iteration, not the
		// order in which groups were added.
		request = HttpResult.with(getContext()).permission(permissionArray);
		request.rationale(new RationaleHandler(){
			@Override
			public void showRationale(Context ctx, List<String> denied, final RequestParams params)
			{
				// The library's rationale step resumes at once; the app's own rationale dialog
				// comes only from onPermissionsResult after a denial.
				params.execute();
			}
		});
		request.onGranted(new PermissionAction(){
			@Override
			public void onAction(List<String> granted)
			{
				// Exceptions from the media sync or the listener are logged here instead of
				// reaching the permission library.
				try
				{
					updateMediaState(PermissionRequester.this, true);
		        	if (listener != null)
		        	{
		        		listener.invoke(1, null, null, null);
		        	}
				}
				catch (Exception e)
				{
					AppLogs.logException(e);
				}
			}
		});
		request.onDenied(new PermissionAction(){
			@Override
			public void onAction(@NonNull List<String> denied)
			{
				HashMap permissionMap;
				Context context = getContextOf(PermissionRequester.this);
				if (context == null)
				{
					// Without a context the permissions cannot be checked again, so the denial is
					// passed on as it is.
					denyPermissions(PermissionRequester.this, denied);
					return;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					// only handle the denial if some permission is still not granted
					permissionMap = PermissionRequester.getPermissionMap(PermissionRequester.this);
					// If every mapped permission now checks as granted, the loop ends without
					// calling onPermissionsResult, and the listener gets no call for this denial.
					Set<String> keys = permissionMap.keySet();
					for (String permission : keys)
					{
						if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED)
						{
							denyPermissions(PermissionRequester.this, denied);
							return;
						}
					}
				}
				else
				{
					// pre-M, just deny
					denyPermissions(PermissionRequester.this, denied);
				}
			}
		});
		request.start();
	}
	
	public String[] getPermissionArray()
	{
		// Gives null instead of an empty array when create was not used; an empty map gives a
		// zero-length array.
		if (permissionMap == null)
		{
			return null;
		}
		Set<String> keys = permissionMap.keySet();
		return keys.toArray(new String[0]);
	}
	
	public void postRequest(Handler handler, long delayMs)
	{
		// A missing handler or a non-positive delay falls back to an immediate request, as in
		// requestDelayed.
		if (handler == null || delayMs <= 0)
		{
			requestPermissions();
		}
		else
		{
			handler.postDelayed(new Runnable(){
				@Override
				public void run()
				{
					// Runs on the handler's looper once the delay has passed.
					startRequest(PermissionRequester.this);
				}
			}, delayMs);
		}
	}
	
	public final String buildTip(List<String> denied)
	{
		if (customTip != null && customTip != "")
		{
			return customTip;
		}
		// A numbered list is built only for two or more groups; with one group the preformatted
		// tipText is returned.
		if (addedGroups.size() > 1)
		{
			if (StringUtils.isEmpty(tipBuffer))
			{
				tipBuffer = ResourceUtils.getString2(R.string.permission_tip_header);
			}
			tipBuffer += "\n";
			ArrayList<Integer> denyGroups = null;
			// Denied permissions are mapped back to their groups, and each group is listed once
			// even when several of its permissions were denied.
			if (denied != null && denied.size() > 0)
			{
				denyGroups = new ArrayList(2);
				for (String permission : denied)
				{
					Integer index = permissionMap.get(permission);
					if (index != null && index > 0 && !denyGroups.contains(index))
					{
						denyGroups.add(index);
					}
				}
			}
			// A null or empty denied list lists every added group, while a non-empty list in which
			// no entry maps to a group lists none.
			if (denyGroups == null)
			{
				denyGroups = addedGroups;
			}
			// Example: with groups [1, 2] and only a camera permission denied, denyGroups is [2],
			// and the buffer gets the header, a newline, then a tab, "1:", the camera tip and a
			// newline.
			int i = 1;
			for (Integer index : denyGroups)
			{
				String str = getTipText(index);
				tipBuffer += "\t" + i + ":" + str + "\n";
				i++;
			}
			return tipBuffer;
		}
		else
		{
			return tipText;
		}
	}
    ////////////////////////////////////////////////////////////////////////////
	//
	// Denial handling: after a rationale was already shown the listener gets the
	// failure; otherwise the rationale dialog is shown, or the settings prompt
	// when no pending request is left.
	//
	////////////////////////////////////////////////////////////////////////////
	
	public final void onPermissionsResult(List<String> denied)
	{
		// Both branches act the same. The first denial shows the rationale when the request can
		// still be resumed, or else the settings prompt. Once rationaleShown is set, the next denial
		// ends with a toast and listener code 0.
		if (HttpResult.hasAlwaysDenied(getContext(), denied))
		{
			if (rationaleShown)
			{
				DialogUtils.showMessageRes(getContext(), R.string.permission_denied);
				syncMediaState(false);
				if (listener != null)
				{
					listener.invoke(0, null, null, null);
				}
			}
			else
			{
				// request must be non-null here, so this method can only run after
				// requestPermissions.
				RequestParams params = request.pendingParams();
				if (params != null)
				{
					// Set before the dialog, so a denial coming back from its retry takes the
					// final-denial branch.
					rationaleShown = true;
					showRationaleDialog(params, denied);
				}
				else
				{
					showSettingsDialog();
				}
			}
		}
		else
		{
			if (rationaleShown)
			{
				DialogUtils.showMessageRes(getContext(), R.string.permission_denied);
				syncMediaState(false);
				if (listener != null)
				{
					listener.invoke(0, null, null, null);
				}
			}
			else
			{
				RequestParams params = request.pendingParams();
				if (params != null)
				{
					rationaleShown = true;
					showRationaleDialog(params, denied);
				}
				else
				{
					showSettingsDialog();
				}
			}
		}
	}
	
	/**
	 * Returns quietly for null params. OK resumes the pending request, whose outcome comes back to
	 * the onGranted or onDenied actions; any other pick cancels it.
	 */
	public final void showRationaleDialog(final RequestParams params, List<String> denied)
	{
		if (params == null)
		{
			return;
		}
		MessageDialog dialog = new MessageDialog(getContext());
		dialog.setTitle(R.string.permission_title);
		dialog.setMessage(buildTip(denied));
		dialog.setCancelable(false);
		dialog.setCallbackOnCancel(true);
		dialog.setHeaderResources(R.string.permission_header, R.string.permission_subtitle);
		dialog.configure(DialogType.ok_cancel, new MessageDialog.DialogCallback() {
			@Override
			public void onPick(DialogPick pick, MessageDialog dialog, Object tag, Object data)
			{
				if (pick == DialogPick.ok)
				{
					params.execute();
				}
				else
				{
					params.cancel();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * These static wrappers forward to instance methods; the anonymous callbacks above call them
	 * with PermissionRequester.this.
	 */
	public static void startRequest(PermissionRequester builder)
	{
		builder.requestPermissions();
	}

	public static void denyPermissions(PermissionRequester builder, List<String> denied)
	{
		builder.onPermissionsResult(denied);
	}

	public static Context getContextOf(PermissionRequester builder)
	{
		return builder.getContext();
	}
	
	public static void updateMediaState(PermissionRequester builder, boolean withMounted)
	{
		builder.syncMediaState(withMounted);
	}
	
	public static HashMap getPermissionMap(PermissionRequester builder)
	{
		// Returns the live map that the requester itself uses.
		return builder.permissionMap;
	}
	
	public final void syncMediaState(boolean withMounted)
	{
		// Acts only when storage (group 1) was requested. With withMounted true it calls
		// MediaManager.initDirs when isSdCardMounted reports false; with false it calls it when
		// that reports true.
		if (addedGroups.contains(1))
		{
			if (withMounted)
			{
				if (!MediaManager.isSdCardMounted())
				{
					MediaManager.initDirs();
				}
			}
			else
			{
				if (MediaManager.isSdCardMounted())
				{
					MediaManager.initDirs();
				}
			}
		}
	}
}
