/*
 * Lets the user attach photos and videos to the current Report. The button opens a capture dialog,
 * the chosen option goes through a permission check, and a camera or gallery activity is then
 * started through the parent fragment. onActivityResult turns each of the four request codes into
 * a Media, writes a JPEG thumbnail on an AsyncTask, and only then, on the main thread, adds the
 * Media to Report.getInstance().media and refreshes the list. That media list is also what
 * onCreate builds the adapter from and what updateViews checks to choose between the list and the
 * empty view. Permission denials are remembered in SettingsManager, so the settings dialog appears
 * only from the second permanent denial on.
 */
package au.org.talraren.reportit.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.org.talraren.reportit.android.App;
import au.org.talraren.reportit.android.OnPickerDialogItemClicked;
import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.SettingsManager;
import au.org.talraren.reportit.android.activities.MediaViewerActivity;
import au.org.talraren.reportit.android.adapters.MediaAdapter;
import au.org.talraren.reportit.android.models.Media;
import au.org.talraren.reportit.android.models.Report;
import au.org.talraren.reportit.android.utils.DialogUtils;
import au.org.talraren.reportit.android.utils.MediaUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MediaFragment extends ValidatingFragment implements
		View.OnClickListener, OnPickerDialogItemClicked,
		MediaAdapter.ListCallbacks {
	/**
	 * These codes tell onActivityResult which launch path produced a result; the photo capture is
	 * read from _photoFile, the other three from the returned Intent's data.
	 */
	private static final int REQUEST_TAKE_PHOTO = 100;
	private static final int REQUEST_GALLERY_PICTURE = 200;
	private static final int REQUEST_TAKE_VIDEO = 300;
	private static final int REQUEST_GALLERY_VIDEO = 400;
	private static final String ARG_PAGE_TITLE = "page_title";
	private MediaAdapter _mediaAdapter;
	private View _rootView;
	private LinearLayout _emptyView;
	private RecyclerView _recyclerView;
	private static final int RC_CAMERA = 1100;
	private static final int RC_READ_EXTERNAL_STORAGE = 1200;

	/**
	 * SettingsManager keys that read false until the first permanent denial has been seen and are
	 * set to true from then on.
	 */
	private static final String SHOULD_SHOW_CAMERA_PERMISSION_SETTINGS_MESSAGE = "shouldShowCameraPermissionSettingsMessage";
	private static final String SHOULD_SHOW_STORAGE_PERMISSION_SETTINGS_MESSAGE = "shouldShowStoragePermissionSettingsMessage";

	/**
	 * Set by takePhoto just before the camera is launched and read back for REQUEST_TAKE_PHOTO,
	 * because that result's URI is built from this file rather than from the returned Intent.
	 */
	private File _photoFile = null;

	public static MediaFragment newInstance(String title) {
		MediaFragment f = new MediaFragment();

		// Fragment arguments
		Bundle args = new Bundle();
		args.putString(ARG_PAGE_TITLE, title);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			@Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results add nothing.
		if (resultCode == Activity.RESULT_OK) {
			String uri = null;
			Media.MediaType type = null;
			boolean canDelete = false;

			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				// This is a file URI built from _photoFile, not the FileProvider content URI that
				// was handed to the camera.
				uri = Uri.fromFile(_photoFile).toString();
				type = Media.MediaType.PHOTO;
				// Captured photos and videos are marked canDelete; gallery picks keep false.
				canDelete = true;
				break;

			case REQUEST_GALLERY_PICTURE:
				uri = data.getData().toString();
				type = Media.MediaType.PHOTO;
				break;

			case REQUEST_TAKE_VIDEO:
				uri = data.getData().toString();
				type = Media.MediaType.VIDEO;
				canDelete = true;
				break;

			case REQUEST_GALLERY_VIDEO:
				uri = data.getData().toString();
				type = Media.MediaType.VIDEO;
				break;
			}

			// add to adapter and update views
			final Media media = new Media(type, uri);
			media.canDelete = canDelete;

			// Decoding, rotating and compressing run in doInBackground; the Report list and
			// adapter are only touched in onPostExecute, on the main thread.
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					Bitmap bitmap = null;

					// create bitmap of thumbnail to show on summary window
					switch (media.type) {
					case PHOTO:
						try {
							// The full bitmap is decoded through the content resolver and then
							// rotated by MediaUtils using the file path resolved from the URI.
							bitmap = MediaStore.Images.Media.getBitmap(
								App.CONTEXT.getContentResolver(),
									Uri.parse(media.uri));
							if (bitmap != null) {
								bitmap = MediaUtils.rotateImageIfRequired(
										bitmap, MediaUtils.getPathFromUri(
												getActivity(), media.type,
												media.uri));
							}
							break;
						} catch (Exception e) {
							// falls through to the thumbnail extraction below
						}

					// Reached for VIDEO and also for a PHOTO whose decode threw; either way a mini
					// thumbnail is made from the file path.
					case VIDEO:
						bitmap = ThumbnailUtils.createVideoThumbnail(
								MediaUtils.getPathFromUri(getActivity(),
										media.type, media.uri),
								MediaStore.Images.Thumbnails.MINI_KIND);
						break;
					}

					// With no bitmap, thumbPath is not set, but the media is still added in
					// onPostExecute.
					if (bitmap != null) {
						// write bitmap data onto file
						File thumbDir = new File(
								App.CONTEXT.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/thumbs/");

						if (!thumbDir.exists()) {
							thumbDir.mkdirs();
						}
						App.logInfo("File name; " + media.fileName);
						File file = new File(thumbDir, media.fileName);

						FileOutputStream fOut = null;
						try {
							fOut = new FileOutputStream(file);
							// JPEG at quality 100, the highest setting.
							boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									fOut);

							fOut.close();
							// set path of bitmap to media thumb path, only once the file is written
							if (written) {
								media.thumbPath = file.getPath();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (fOut != null) {
								try {
									fOut.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						App.logInfo("File saved to uri: " + media.thumbPath);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object objects) {
					super.onPostExecute(objects);

					// Adding here, after the thumbnail attempt, means the list never shows this
					// media before its thumbPath has been settled.
					Report.getInstance().media.add(media);
					_mediaAdapter.notifyDataSetChanged();
					updateViews();
				}
			}.execute();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built once per instance from the Report singleton's media list.
		_mediaAdapter = new MediaAdapter(getActivity(), this);
		_mediaAdapter.buildData(Report.getInstance().media);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_rootView = inflater.inflate(R.layout.fragment_media, container, false);

		// Setup add photo button click listener
		FrameLayout btnPhoto = (FrameLayout) _rootView.findViewById(R.id.btn_photo);
		btnPhoto.setOnClickListener(this);

		// Update RecyclerView
		_recyclerView = (RecyclerView) _rootView.findViewById(android.R.id.list);
		_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		_recyclerView.setItemAnimator(new DefaultItemAnimator());
		_recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		_recyclerView.setAdapter(_mediaAdapter);

		_emptyView = _rootView.findViewById(R.id.empty);
		
		// The page is marked valid whether or not any media is attached.
		toggleValidity(true);
		// Must run after _recyclerView and _emptyView are assigned, since updateViews uses both.
		updateViews();

		return _rootView;
	}

	private void updateViews() {
		// Decides visibility from the Report's media list size, not from the adapter's count.
		if (Report.getInstance().media.size() != 0) {
			_recyclerView.setVisibility(View.VISIBLE);
			_emptyView.setVisibility(View.GONE);
		} else {
			_emptyView.setVisibility(View.VISIBLE);
			_recyclerView.setVisibility(View.GONE);
		}

	}
	
	// send the dialog for picking the type of photo
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the photo button is wired here, and it opens the capture dialog for PHOTO.
		case R.id.btn_photo:
			DialogUtils.showCaptureDialog(getActivity(),
					Media.MediaType.PHOTO, this);
			break;
		}
	}

	@Override
	public void onItemClick(Media.MediaType type, int index) {
		switch (type) {
		case PHOTO:
			// Index 0 takes a photo after the CAMERA check and index 1 opens the gallery after the
			// READ_EXTERNAL_STORAGE check; any other index does nothing.
			if (index == 0) {
				checkCameraPermission();
			} else if (index == 1) {
				checkReadExternalStoragePermission();
			}
			break;

		case VIDEO:
			if (index == 0) {
				recordVideoWithPrompt();
			} else if (index == 1) {
				// A SecurityException from the gallery launch shows a toast instead of
				// propagating.
				try {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
					getParentFragment().startActivityForResult(intent,
							REQUEST_GALLERY_VIDEO);
				} catch (SecurityException e) {
					Toast.makeText(getActivity(),
							"Sorry, we can't seem to access your video gallery.",
						Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	// clicking the thumbnail, showing the full view screen
	@Override
	public void onListItemClicked(View view, int position) {
		Intent mediaViewIntent = new Intent(getActivity(),
				MediaViewerActivity.class);
		mediaViewIntent.putExtra(MediaViewerActivity.ARG_MEDIA, _mediaAdapter.getItem(position));
		// Example: a video at position 1 gets the title "Video 2".
		mediaViewIntent.putExtra(MediaViewerActivity.ARG_TITLE,
				(_mediaAdapter.getItem(position).type == Media.MediaType.PHOTO ? "Photo"
						: "Video") + " " + (position + 1));
		startActivity(mediaViewIntent);
	}

	// long hold on an item in the media to get this
	@Override
	public boolean onListItemLongClicked(View view, final int position) {
		// The item is removed only when the dialog is confirmed; updateViews then re-checks the
		// Report list size to switch to the empty view if needed.
		DialogUtils.showRemoveMediaDialog(getActivity(),
				_mediaAdapter.getItem(position).type,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_mediaAdapter.removeItem(_mediaAdapter
								.getItem(position));
						updateViews();
					}
				});
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// On a grant the action runs at once. When denied and no rationale should be shown, the
		// first such denial only sets the flag, and from the second on the denied dialog is shown
		// as well.
		if (requestCode == RC_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePhoto();
			} else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA))	 {
				boolean shouldShowCameraPermissionSettingsMessage = SettingsManager.getInstance().getBooleanValue(SHOULD_SHOW_CAMERA_PERMISSION_SETTINGS_MESSAGE, false);

				if (shouldShowCameraPermissionSettingsMessage) {
					DialogUtils.showCameraPermissionDeniedDialog(getContext(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}

				SettingsManager.getInstance().setBooleanValue(SHOULD_SHOW_CAMERA_PERMISSION_SETTINGS_MESSAGE, true);
			}
		}
		else if (requestCode == RC_READ_EXTERNAL_STORAGE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				selectPictureFromGallery();
			} else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
				boolean shouldShowStoragePermissionSettingsMessage = SettingsManager.getInstance().getBooleanValue(SHOULD_SHOW_STORAGE_PERMISSION_SETTINGS_MESSAGE, false);
	
				if (shouldShowStoragePermissionSettingsMessage) {
					DialogUtils.showStoragePermissionDeniedDialog(getContext(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
				
				SettingsManager.getInstance().setBooleanValue(SHOULD_SHOW_STORAGE_PERMISSION_SETTINGS_MESSAGE, true);
			}
		}
	}

	/**
	 * Both messages are null because the page is always marked valid.
	 */
	@Override
	public String invalidMessage() {
		return null;
	}

	@Override
	public String invalidTitle() {
		return null;
	}

	/**
	 * If CAMERA is already held, the photo is taken at once; otherwise it is requested with this
	 * rationale and RC_CAMERA.
	 */
	@AfterPermissionGranted(RC_CAMERA)
	private void checkCameraPermission() {
		String[] perms = {Manifest.permission.CAMERA};
		if (EasyPermissions.hasPermissions(getContext(), perms)) {
			takePhoto();
		} else {
			EasyPermissions.requestPermissions(this, "Access to your camera is required for you to take photos of the hazard.",
					RC_CAMERA, perms);
		}
	}

	@AfterPermissionGranted(RC_READ_EXTERNAL_STORAGE)
	private void checkReadExternalStoragePermission() {
		String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
		if (EasyPermissions.hasPermissions(getContext(), perms)) {
			selectPictureFromGallery();
		} else {
			EasyPermissions.requestPermissions(this, "Access to your gallery is required for you to add photos of the hazard.",
					RC_READ_EXTERNAL_STORAGE, perms);
		}

	}

	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// If no activity can handle image capture, nothing is launched and nothing is shown.
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			try {
				// If the file cannot be created, _photoFile is null and the camera is not
				// launched.
				_photoFile = MediaUtils.createImageFile(getActivity());
			} catch (IOException ex) {
				_photoFile = null;
			}
			if (_photoFile != null) {
				try {
					// The camera receives a FileProvider content URI for _photoFile; if
					// getUriForFile throws, the intent is still launched, just without
					// EXTRA_OUTPUT.
					takePictureIntent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							FileProvider.getUriForFile(
									getActivity(), "au.org.talraren.reportit.android.provider",
									_photoFile));

				} catch (Exception e) {
				}

				getParentFragment().startActivityForResult(takePictureIntent,
						REQUEST_TAKE_PHOTO);
			}
		}
	}

	private void selectPictureFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		// Asks for read access to the picked URI to be granted along with the result.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		getParentFragment().startActivityForResult(intent, REQUEST_GALLERY_PICTURE);
	}

	private void recordVideoWithPrompt() {
		// Whichever button is clicked, recordVideo runs with the same fixed extras.
		DialogUtils.showVideoQualityDialog(getActivity(),
				new DialogInterface.OnClickListener() {
					@Override
				public void onClick(DialogInterface dialog, int which) {
					recordVideo();
				}
			});
	}

	private void recordVideo() {
		Intent takeVideoIntent = new Intent(
				MediaStore.ACTION_VIDEO_CAPTURE);

		// MediaStore reads EXTRA_DURATION_LIMIT in seconds, EXTRA_SIZE_LIMIT in bytes and
		// EXTRA_VIDEO_QUALITY 0 as low quality, so this asks for a low-quality clip of at most 30
		// seconds.
		takeVideoIntent.putExtra(
				MediaStore.EXTRA_DURATION_LIMIT, 30);
		takeVideoIntent.putExtra(
				MediaStore.EXTRA_VIDEO_QUALITY,
				0);
		takeVideoIntent.putExtra(
				MediaStore.EXTRA_SIZE_LIMIT, 5491520L);

		getParentFragment().startActivityForResult(takeVideoIntent,
				REQUEST_TAKE_VIDEO);
	}
}
