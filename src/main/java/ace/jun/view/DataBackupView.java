/*
 * Offers backup and restore of the app's two settings data files through a remote account, from an
 * expandable panel. A button opens a confirm dialog. If the account is already signed in, the
 * transfer starts at once. If not, a sign-in starts and `accountListener` resumes whichever action
 * `pendingAction` recorded. Transfer callbacks count successes in `doneCount` against the size of
 * `pendingFiles`. A finished restore reloads the data store, restarts the service and refreshes
 * the other settings views.
 */
package ace.jun.view;

import ace.jun.firebase.BackupAccount;
import ace.jun.firebase.BackupTransfer;
import ace.jun.cache.AreaPrefs;
import ace.jun.prefs.AppController;
import ace.jun.service.ServiceSimplePie;
import ace.jun.simplepie.R;
import ace.jun.tool.AppLog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class DataBackupView {

	private LinearLayout backupRoot;
	private LinearLayout backupContainer;
	private ImageView expandIcon;
	private Button backupButton;
	private Button loadButton;
	private Toast statusToast;
	private BackupAccount backupAccount;
	private BackupTransfer backupTransfer;
	/**
	 * Holds local file paths during a backup and remote file names during a restore; its size is
	 * the success count that marks completion.
	 */
	private ArrayList<String> pendingFiles;
	/**
	 * Set in the confirm dialogs before any sign-in, so the asynchronous auth result knows what to
	 * resume.
	 */
	private int pendingAction;
	private int doneCount;
	
	private AreaPrefs settings;

	private final String tag = "DataBackupView";
	
	private final int actionBackup = 1;
	private final int actionRestore = 2;
	
	private Context context;
	private Resources resources;
	
	private View rootView;

	/**
	 * Only `settings` is fetched here; `resources`, the toast and the transfer objects come from
	 * `createSessions` in `init`.
	 */
	public DataBackupView(View rootView) {
		context = rootView.getContext();
		this.rootView = rootView;
		settings = AppController.getInstance(context).getDataStore();
	}
	
	private void createSessions() {
		resources = context.getResources();
		// One toast is reused through `setText`, so a new status message replaces the one already
		// showing instead of queueing.
		statusToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		pendingFiles = new ArrayList<String>();
		backupAccount = new BackupAccount(context);
		backupTransfer = new BackupTransfer(context);
		
		backupAccount.setAuthListener(accountListener);
		backupTransfer.setUploadFailListener(backupFailListener);
		backupTransfer.setUploadSuccessListener(backupFileListener);
		backupTransfer.setDownloadFailListener(restoreFailListener);
		backupTransfer.setDownloadSuccessListener(restoreFileListener);
	}
	
	private View.OnClickListener expandListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (backupContainer.getVisibility() == View.GONE) {
				backupContainer.setVisibility(View.VISIBLE);
				expandIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_less_white_36dp));
			} else {
				backupContainer.setVisibility(View.GONE);
				expandIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_more_white_36dp));
			}
		}
	};
	
	private View.OnClickListener backupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showBackupConfirm();
		}
	};
	
	private View.OnClickListener restoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showRestoreConfirm();
		}
	};
	
	BackupAccount.AccountListener accountListener = new BackupAccount.AccountListener() {

		@Override
		public void onAuthResult(boolean connected) {
			// On success the remote directory is set to the user id before either transfer starts;
			// on failure only the progress shown by the confirm dialog is hidden.
			if (connected) {
				backupTransfer.setRemoteDir(backupAccount.getUserId());
				
				// With no confirmed action, `pendingAction` is still 0 and the default branch does
				// nothing.
				switch (pendingAction) {
				case actionBackup:
					startBackup();
					break;
					
				case actionRestore:
					startRestore();
					break;

				default:
					break;
				}
			} else {
				AppController.getInstance(context).hideProgress();
			}
		}
	};

	private BackupTransfer.BackupFailListener backupFailListener = new BackupTransfer.BackupFailListener() {
		
		@Override
		public void onFailure(String localPath, String message) {
			doneCount--;
			
			// Only an exact "TIMEOUT" message selects the timeout text; any other message gets the
			// generic failure text.
			if (message.equals("TIMEOUT")) {
				statusToast.setText(context.getString(R.string.backup_backupfailtimeout));
				statusToast.show();
			} else {
				statusToast.setText(context.getString(R.string.backup_fail));
				statusToast.show();
			}
			
			AppController.getInstance(context).hideProgress();
		}
	};
	
	private BackupTransfer.BackupFileListener backupFileListener = new BackupTransfer.BackupFileListener() {
		
		@Override
		public void onSuccess(String localPath) {
			doneCount++;
			// Completion is reached when successes equal the list size; with the two data files,
			// the second upload success shows the done toast.
			if (doneCount == pendingFiles.size()) {
				statusToast.setText(context.getString(R.string.backup_backupdone));
				statusToast.show();
				AppController.getInstance(context).hideProgress();
			}
		}
	};
	
	private BackupTransfer.RestoreFailListener restoreFailListener = new BackupTransfer.RestoreFailListener() {
		
		@Override
		public void onFailure(String fileName, String message) {
			AppLog.debug(tag, "Fail fileName : " + fileName);
			AppLog.debug(tag, "Fail message : " + message);
			// A message containing "not exist" is checked before "TIMEOUT", so a missing remote
			// file shows the no-file text.
			if (message.contains("not exist")) {
				statusToast.setText(context.getString(R.string.backup_nofile));
				statusToast.show();
			} else if (message.equals("TIMEOUT")) {
				statusToast.setText(context.getString(R.string.backup_restorefailtimeout));
				statusToast.show();
			} else {
				statusToast.setText(context.getString(R.string.backup_restorefail));
				statusToast.show();
			}
			
			doneCount--;
			
			AppController.getInstance(context).hideProgress();
		}
	};
	
	private BackupTransfer.RestoreFileListener restoreFileListener = new BackupTransfer.RestoreFileListener() {
		
		@Override
		public void onSuccess(String fileName) {
			AppLog.debug(tag, "Complete fileName : " + fileName);
			doneCount++;
			
			if (doneCount == pendingFiles.size()) {
				finishRestore();
			}
		}
	};
	
	private void findViews() {
		backupRoot = (LinearLayout) rootView.findViewById(R.id.ll_backup);
		backupContainer = (LinearLayout) rootView.findViewById(R.id.ll_containerbackup);
		expandIcon = (ImageView) rootView.findViewById(R.id.iv_expendbackup);
		backupButton = (Button) rootView.findViewById(R.id.bt_backup);
		loadButton = (Button) rootView.findViewById(R.id.bt_load);
	}
	
	private void bindListeners() {
		backupRoot.setOnClickListener(expandListener);
		backupButton.setOnClickListener(backupClickListener);
		loadButton.setOnClickListener(restoreClickListener);
	}
	
	private void startBackup() {
		AppLog.debug(tag, "startBackup");
		
		// The counter is cleared before uploads start, so callbacks from this run count from zero.
		doneCount = 0;
		
		AppController.getInstance(context).showProgress(context.getResources().getString(R.string.backup_backingup));
		
		pendingFiles.clear();
		// Uploads use the local paths of the area and pie data files from the store.
		pendingFiles.add(settings.getAreaFile().getPath());
		pendingFiles.add(settings.getPieFile().getPath());

		for (String file : pendingFiles) {
			backupTransfer.uploadFile(file);
		}
	}
	
	private void startRestore() {
		AppLog.debug(tag, "startLoad");
		
		doneCount = 0;
		
		AppController.getInstance(context).showProgress(context.getResources().getString(R.string.backup_restoring));
		
		pendingFiles.clear();
		// Restore downloads the remote names "adata" and "pdata" into the store's data directory.
		pendingFiles.add("adata");
		pendingFiles.add("pdata");
		
		for (String file : pendingFiles) {
			backupTransfer.downloadFile(settings.getDataDir(), file);
		}
	}
	
	private void finishRestore() {
		// The reload and the 300 ms pause run on a worker thread to keep them off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AppController.getInstance(context).refreshDataStore();
					// The service is stopped, paused for 300 ms, then started again, so it comes
					// back up after the data store has been reloaded.
					context.stopService(new Intent(context, ServiceSimplePie.class));
					Thread.sleep(300);
					context.startService(new Intent(context, ServiceSimplePie.class));
					AppController.getInstance(context).getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The other settings views are refreshed on the UI thread;
							// `ClockSetView.reset` detaches its listeners while re-reading, so the
							// refresh does not write values back.
							AppController.getInstance(context).getAreaSettingView().refreshViews();
							AppController.getInstance(context).getButtonSetView().refreshSelections();
							AppController.getInstance(context).getOptionSetView().refresh();
							AppController.getInstance(context).getClockSetView().reset();
							statusToast.setText(context.getString(R.string.backup_restoredone));
							statusToast.show();
							AppController.getInstance(context).hideProgress();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					AppController.getInstance(context).getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							statusToast.setText(context.getString(R.string.backup_restorefail));
							statusToast.show();
						}
					});
					AppController.getInstance(context).hideProgress();
				}
			}
		}).start();
	}
	
	private void showBackupConfirm() {
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.setting_backup))
		.setMessage(context.getString(R.string.setting_backupinfo))
		.setPositiveButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Recorded before the sign-in check, because the signed-out path finishes later in
				// `accountListener`.
				pendingAction = actionBackup;
				if (backupAccount.isSignedIn()) {
					backupTransfer.setRemoteDir(backupAccount.getUserId());
					startBackup();
				} else {
					AppController.getInstance(context).showProgress(context.getResources().getString(R.string.dia_loading));
					backupAccount.startSignIn();
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	private void showRestoreConfirm() {
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.setting_restore))
		.setMessage(context.getString(R.string.setting_restoreinfo))
		.setPositiveButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pendingAction = actionRestore;
				if (backupAccount.isSignedIn()) {
					backupTransfer.setRemoteDir(backupAccount.getUserId());
					startRestore();
				} else {
					AppController.getInstance(context).showProgress(context.getResources().getString(R.string.dia_loading));
					backupAccount.startSignIn();
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}

	/**
	 * `createSessions` must run before `bindListeners`; the click handlers use `resources`,
	 * `backupAccount` and `backupTransfer`.
	 */
	public void init() {
		AppLog.debug(tag, "init");
		createSessions();
		findViews();
		bindListeners();
	}
}
