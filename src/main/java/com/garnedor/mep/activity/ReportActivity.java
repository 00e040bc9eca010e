/*
 * Lets the user pick a report reason, attach up to nine images and submit a report against the
 * team member passed in the launching intent's "EXTRA_Team" extra. On creation it resets the
 * upload state it shares with PublishOrderActivity and Bimp. A worker thread then fetches the
 * reason list and hands it to the main-thread handler, which binds the radio list. Each path added
 * to Bimp.drr is decoded and uploaded by GridAdapter.loading, and progress and server replies come
 * back through handler2, which updates per-slot arrays and collects returned paths in
 * PublishOrderActivity.fileArray. Submitting sorts those paths by slot key and posts them with the
 * chosen reason once the number of returned paths equals the number of listed images.
 */
package com.garnedor.mep.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnedor.mep.Bean.FieldBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.CmlRequestBody;
import com.garnedor.mep.customView.MyGridView;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.uploadImage.Bimp;
import com.garnedor.mep.uploadImage.FileUtils;
import com.garnedor.mep.uploadImage.TestPicActivity;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity {
	private ListView listView;
	private ReportAdapter adapter;
	/**
	 * Stays empty until a reason's radio button is tapped; the submit click refuses to send while
	 * it is empty.
	 */
	private String accusationTypeID = "";// 举报类型Id
	/**
	 * Report reasons, filled by getReportContent on a worker thread; a status of "1" marks the
	 * chosen entry and "0" the rest.
	 */
	private List<FieldBean> list = new ArrayList<FieldBean>();
	private GridAdapter adapter2;
	private MyGridView gallary;
	/**
	 * Replaced by a fresh single-entry map for each successful upload reply, and that map is then
	 * appended to PublishOrderActivity.fileArray.
	 */
	private Map<String, String> fileMap;
	private ImageView back;
	/**
	 * Returned image paths in slot order, rebuilt on each submit click and sent as a JSON array by
	 * submitReport.
	 */
	private List<String> imageUrlArray = new ArrayList<>();
	private TextView btn_publish, submit;
	/**
	 * Orders string keys by their integer value, so "9" sorts before "10", where plain string
	 * order would put "10" first; a key that is not an integer makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private static final Comparator<String> NUMERIC_KEYS = new Comparator<String>() {
		@Override
		public int compare(String a, String b) {
			return Integer.valueOf(a).compareTo(Integer.valueOf(b));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report2);

		// These three nine-slot arrays are static fields of PublishOrderActivity that this screen
		// shares: per image slot they hold the server result code, an upload state (0 idle, 1
		// sending, 2 done) and the percent sent. Resetting them here starts a new report with
		// empty slots.
		PublishOrderActivity.imageResults = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		PublishOrderActivity.isUpload = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		PublishOrderActivity.longProgress = new long[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		com.garnedor.mep.uploadImage.PhotoActivity.i = 0;
		// Clears the shared picked-image state: Bimp.drr holds path strings, Bimp.bmp the decoded
		// bitmaps in the same order, and Bimp.max how many paths loading() has already handled.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;

		// On API 24 and later this installs a VM policy built with no detections set, which
		// replaces any policy in force for the process.
		if (Build.VERSION.SDK_INT >= 24) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}

		// Emptied so that paths returned for an earlier report are not merged into this one's
		// submission.
		PublishOrderActivity.fileArray.clear();
		Init();
		// The reason list is fetched off the main thread, and the result reaches the list through
		// handler's what=0 case.
		new Thread(getReportContent).start();
	}

	/**
	 * Binds the views, wires both btn_publish and submit to the same submit listener and builds
	 * the image grid. The update() call here starts a loading pass that ends at once while
	 * Bimp.drr is empty.
	 */
	public void Init() {
		back = (ImageView) findViewById(R.id.back);
		AdviceActivity.finishActivity(back, ReportActivity.this);
		listView = (ListView) findViewById(R.id.listview);
		btn_publish = (TextView) findViewById(R.id.btn_publish);
		submit = (TextView) findViewById(R.id.submit);
		btn_publish.setOnClickListener(onClickListener);
		submit.setOnClickListener(onClickListener);
		gallary = (MyGridView) findViewById(R.id.gallary);
		gallary.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter2 = new GridAdapter(this);
		adapter2.update();
		gallary.setAdapter(adapter2);
		gallary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The cell at index Bimp.bmp.size() is the trailing add cell, so tapping it opens
				// the picker popup; any other cell opens PhotoActivity for that image index with
				// request code 1.
				if (arg2 == Bimp.bmp.size()) {
					new PopupWindows(ReportActivity.this, gallary);
				} else {
					Intent intent = new Intent(ReportActivity.this, com.garnedor.mep.uploadImage.PhotoActivity.class);
					intent.putExtra("ID", arg2);
					intent.putExtra("index", "0");
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	/**
	 * Uploads one slot's file as a multipart form on a new thread, adding the second file only
	 * when it exists. The index is the grid slot that every resulting handler2 message carries in
	 * arg2. For both the part name and the filename, ".png" becomes ".jpg", so "a.png" is sent as
	 * "a.jpg".
	 */
	private void upLoadImage(final int index, final String fileName, final File file, final File file2) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UUID.randomUUID().toString();
				
				RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
				RequestBody body2 = null;
				if (file2 != null && file2.exists()) {
					body2 = RequestBody.create(MediaType.parse("application/octet-stream"), file2);
				}
				MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(
						fileName.replace(".png", ".jpg"), fileName.replace(".png", ".jpg"), body);
				if (file2 != null && file2.exists()) {
					builder.addFormDataPart(file2.getName(), file2.getName(), body2);
				}
				RequestBody requestBody = builder.build();
				// The CmlRequestBody subclass overrides loading(current, total, done), and each
				// call becomes a what=3 message for this slot.
				Request.Builder request = new Request.Builder().url(Urls.uploadFiles)
						.header("Content-Type","application/x-www-form-urlencoded")
						.post(new CmlRequestBody(requestBody) {

							@Override
							public void loading(long current, long total, boolean done) {
								// While sending, arg1 carries the percent sent so far. On completion
								// it is forced to 100, the value the what=4 handler treats as
								// finished.
								if (!done) {
									// Integer percent: 512 of 2048 bytes gives 512*100/2048 = 25,
									// and a zero total sends 0 instead of dividing by zero.
									sendMessage(index, 3, total > 0 ? current * 100 / total : 0, total, "");
								} else {
									sendMessage(index, 3, 100, total, "");
								}
							}
						});
				// A client derived from the shared one gets a 60-second read timeout for this call
				// only. enqueue runs the callbacks on OkHttp's own threads, so results reach the
				// main thread through handler2.
				NetWorkRequest.getOkHttpClient().newBuilder().readTimeout(60000, TimeUnit.MILLISECONDS).build().newCall(request.build()).enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException arg1) {
						Log.i("yudan", "第" + index + "张" + arg1.toString());
						// A failed call is retried with the same arguments 3 seconds later and no
						// attempt limit, so the slot stays in the uploading state until it succeeds
						// or the screen is closed.
						handler2.postDelayed(new Runnable() { public void run() { if (!isFinishing()) upLoadImage(index, fileName, file, file2); } }, 3000);
					}

					@Override
					public void onResponse(Call arg0, Response response) throws IOException {
						// A non-2xx reply sends what=1 for an error toast and schedules the same
						// 3-second retry as a network failure.
						if (!response.isSuccessful() || response == null || response.body() == null) {
							sendMessage(index, 1, 0, 0, "");
							response.close();
							handler2.postDelayed(new Runnable() { public void run() { if (!isFinishing()) upLoadImage(index, fileName, file, file2); } }, 3000);
							return;
						}
						// The body is read here on the callback thread and passed as a string in
						// msg.obj, which handler2's what=2 case parses.
						sendMessage(index, 2, 0, 0, response.body().string());

					}
				});

			}
		}).start();
	}

	/**
	 * Packs a handler2 message: arg1 takes the progress cast to int, arg2 the slot index and obj
	 * the text payload; Message.obtain reuses pooled instances.
	 */
	private void sendMessage(final int index, int what, long progress, long length, String message) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = (int) progress;
		msg.arg2 = index;
		msg.obj = message;
		handler2.sendMessage(msg);
	} 

	/**
	 * Refreshes the grid when the user comes back from another screen, so any Bimp.drr entries
	 * past Bimp.max are decoded and uploaded by loading().
	 */
	@Override
	protected void onRestart() {
		adapter2.update();
		super.onRestart();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < PublishOrderActivity.fileArray.size(); i++) {
				Log.i("yudan", "fileArray==" + String.valueOf(PublishOrderActivity.fileArray.get(i)));
			}
			Log.i("yudan", "Bimp==" + Bimp.drr.size());
			// Rebuilt from scratch on each click, so repeated taps do not append the same paths
			// twice.
			imageUrlArray.clear();

			// The TreeMap orders keys as numbers, so keys "0","1","2","10" come out in that order.
			Map<String, String> treeMap = new TreeMap<>(NUMERIC_KEYS);
			// Merges every single-entry map in fileArray into one sorted map, and a repeated key
			// keeps the value of the later map. For example, [{"2":c},{"0":a},{"1":b}] yields a,
			// b, c in imageUrlArray.
			for (int i = 0; i < PublishOrderActivity.fileArray.size(); i++) {
				Map<String, String> map = PublishOrderActivity.fileArray.get(i);
				Set<String> keySet = map.keySet();
				for (Iterator it = keySet.iterator(); it.hasNext();) {
					int key = Integer.parseInt(it.next().toString());
					treeMap.put(key + "", PublishOrderActivity.fileArray.get(i).get(key + ""));
				}
			}
			Set<String> keySet = treeMap.keySet();
			for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
				String key = iter.next();
				imageUrlArray.add(treeMap.get(key));
			}
			Log.i("yudan", "imageUrlArray==" + imageUrlArray.size() + "个" + imageUrlArray.toString());
			// The checks run in order. A path count that differs from the image count means
			// uploads are still pending, an empty image list is rejected next, and a missing
			// reason after that. Only when all three pass is progress shown and submitReport
			// started.
			if (imageUrlArray.size() != Bimp.drr.size() && Bimp.drr.size() > 0) {
				Toast.makeText(ReportActivity.this.getApplicationContext(), "图片正在上传", Toast.LENGTH_SHORT).show();
			} else if (Bimp.drr.size() == 0) {
				Toast.makeText(ReportActivity.this.getApplicationContext(), "请上传截图", Toast.LENGTH_SHORT).show();
			} else if (accusationTypeID.equals("")) {
				Toast.makeText(ReportActivity.this.getApplicationContext(), "请选择举报原因", Toast.LENGTH_SHORT).show();
			} else {
				// Cleared before submitting; handler's what=1 case sets it back to true when no
				// DialogActivity is open.
				StartActivity.close = false;
				showProgress.showProgress(ReportActivity.this);
				new Thread(submitReport).start();
			}
		}
	};

	/**
	 * Backs the image grid from the shared Bimp lists, with one cell per decoded bitmap plus an
	 * add cell, capped at nine cells. Its handler belongs to the main thread that builds the
	 * adapter in Init, so loading() threads post what=100 to it to refresh the grid.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private boolean shape;
		private int selectedPosition = -1;
		/**
		 * Each loading() thread holds this lock for its whole loop, so overlapping update() calls
		 * process Bimp.drr one pass at a time and never upload the same index twice.
		 */
		private final Object loadLock = new Object();

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// Three bitmaps give 4 cells, the last being the add cell. Nine bitmaps give 10, which
			// is capped to 9, so the add cell is no longer shown.
			return (Bimp.bmp.size() + 1 < 10 ? (Bimp.bmp.size() + 1) : 9);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A fresh view is inflated and tagged with a new holder; a recycled view reuses its
			// holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Add cell: it shows the add icon and hides the progress bar and delete button, which
			// a recycled image cell may have left visible.
			if (position == Bimp.bmp.size()) {
				Glide.with(getApplicationContext()).load(R.mipmap.icon_addpic_unfocused).into(holder.image);
				holder.progress_bar.setVisibility(View.GONE);
				holder.delete.setVisibility(View.GONE);

				if (position == 9) {
					holder.image.setVisibility(View.GONE);
					holder.progress_bar.setVisibility(View.GONE);
				}
			} else {
				holder.delete.setVisibility(View.VISIBLE);
				// While the slot is sending (state 1), a what=4 message carrying the bar itself
				// lets handler2 set the bar from longProgress and hide it once the slot's result
				// is 200.
				if (PublishOrderActivity.isUpload[position] == 1) {

					Message message = new Message();
					message.what = 4;
					message.obj = holder.progress_bar;
					message.arg1 = position;
					handler2.sendMessage(message);
					holder.progress_bar.setVisibility(View.VISIBLE);
				}
				holder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletion is allowed only when every listed slot is in state 2, meaning
						// no upload is still running.
						boolean keyiShanchu = true;
						for (int i = 0; i < Bimp.drr.size(); i++) {
							if (PublishOrderActivity.isUpload[i] == 2) {

							} else {
								keyiShanchu = false;
								break;
							}
						}
						if (keyiShanchu) {
							// Deleting the only image resets all shared state, clears fileArray
							// and calls FileUtils.deleteDir instead of shifting slots.
							if (Bimp.drr.size() == 1) {
								PublishOrderActivity.imageResults[0] = 0;
								PublishOrderActivity.isUpload[0] = 0;
								PublishOrderActivity.longProgress[0] = 0;

								Bimp.bmp.clear();
								Bimp.drr.clear();
								Bimp.max = 0;

								com.garnedor.mep.uploadImage.PhotoActivity.i = 0;
								PublishOrderActivity.fileArray.clear();
								FileUtils.deleteDir();
								adapter2.update();
							} else {
								if (Bimp.bmp.get(position) != null) {
									com.garnedor.mep.uploadImage.PhotoActivity.i++;
									// Shifts the three slot arrays left from the deleted position
									// and zeroes the last slot, which keeps them aligned with
									// Bimp.drr and Bimp.bmp. For example, deleting slot 1 copies
									// slot 2 into 1, slot 3 into 2, and so on up to slot 8 into 7,
									// then clears slot 8.
									for (int i = position; i < PublishOrderActivity.isUpload.length; i++) {
										if (i == PublishOrderActivity.isUpload.length - 1) {
											PublishOrderActivity.isUpload[i] = 0;
											PublishOrderActivity.longProgress[i] = 0;
											PublishOrderActivity.imageResults[i] = 0;
										} else {
											PublishOrderActivity.isUpload[i] = PublishOrderActivity.isUpload[i + 1];
											PublishOrderActivity.longProgress[i] = PublishOrderActivity.longProgress[i + 1];
											PublishOrderActivity.imageResults[i] = PublishOrderActivity.imageResults[i + 1];
										}
									}
									Bimp.drr.remove(position);
									Bimp.bmp.remove(position);
									// Rebuilds fileArray's entries as single-entry maps in numeric
									// key order, so the entry at the deleted position can be found
									// by index. remove then drops the first fileArray entry equal
									// to that map.
									List<Map<String, String>> imageUrlArray2 = new ArrayList<>();
									imageUrlArray2.clear();
									Map<String, String> treeMap = new TreeMap<>(NUMERIC_KEYS);
									for (int i = 0; i < PublishOrderActivity.fileArray.size(); i++) {
										Map<String, String> map = PublishOrderActivity.fileArray.get(i);
										Set<String> keySet = map.keySet();
										for (Iterator it = keySet.iterator(); it.hasNext();) {
											int key = Integer.parseInt(it.next().toString());
											treeMap.put(key + "", PublishOrderActivity.fileArray.get(i).get(key + ""));
										}
									}
									Set<String> keySet = treeMap.keySet();
									for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
										String key = iter.next();
										Map<String, String> linshiMap = new HashMap<>();
										linshiMap.clear();
										linshiMap.put(key + "", treeMap.get(key));
										imageUrlArray2.add(linshiMap);
									}

									PublishOrderActivity.fileArray.remove(imageUrlArray2.get(position));
									// Decremented along with the removal, so Bimp.max keeps
									// matching the number of handled entries in Bimp.drr.
									Bimp.max--;
									adapter2.update();
								}
							}
						} else {
							Toast.makeText(getApplicationContext(), "正在上传,不能删除", Toast.LENGTH_SHORT).show();
						}

					}
				});

				// A non-null bitmap means a local file: a video entry loads the path between the
				// two "isVideo" markers, and any other entry loads the path as is. A null bitmap
				// loads the entry relative to Urls.url. Disk caching is off for all three cases.
				if (Bimp.bmp.get(position) != null) {
					if (Bimp.drr.get(position).startsWith("isVideo")) {
						holder.image.setVisibility(View.VISIBLE);
						Glide.with(getApplicationContext()).load(Bimp.drr.get(position).split("isVideo")[1]).placeholder(R.mipmap.personal_head_big).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.image);
					} else {
						holder.image.setVisibility(View.VISIBLE);
						Glide.with(getApplicationContext()).load(Bimp.drr.get(position)).placeholder(R.mipmap.personal_head_big).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.image);

					}
				} else {
					Glide.with(getApplicationContext()).load(Urls.url + Bimp.drr.get(position)).placeholder(R.mipmap.personal_head_big).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.personal_head).into(holder.image);
				}

			}
			return convertView;
		}

		/**
		 * Caches a grid cell's three child views on its tag, so recycled cells skip findViewById.
		 */
		public class ViewHolder {
			private ImageView image;
			private ImageView delete;
			private ProgressBar progress_bar;
		}

		/**
		 * Decodes and uploads every Bimp.drr entry past Bimp.max on a background thread, posting
		 * what=100 after each image and once at the end. A video entry has the form
		 * "isVideo"+A+"isVideo"+B: the bitmap and the second upload file come from A, and the main
		 * upload file from B. A readable file is uploaded under slot Bimp.max before max advances.
		 * A missing file is removed instead, so the same index then names the next entry.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					synchronized (loadLock) {
					while (true) {
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = Bimp.drr.get(Bimp.max);
								File bitFile = null;
								Bitmap bm = null;
								if (path.startsWith("isVideo")) {
									bm = Bimp.revitionImageSize(path.split("isVideo")[1]);
									bitFile = new File(path.split("isVideo")[1]);
								} else {
									bm = Bimp.revitionImageSize(path);
								}
								File f = null;
								if (path.startsWith("isVideo")) {
									f = new File(path.split("isVideo")[2]);
								} else {
									f = new File(Bimp.drr.get(Bimp.max));
								}
								if (f.exists()) {
									try {
										// throws if the file cannot be opened
										new FileInputStream(f).close();
										Bimp.bmp.add(bm);
										if (bitFile != null && bitFile.exists()) {
											upLoadImage(Bimp.max, f.getName(), f, bitFile);
										} else {
											upLoadImage(Bimp.max, f.getName(), f, null);
										}
										Bimp.max += 1;
										// Saves the bitmap under the path's file name without its
										// extension, so "/x/IMG_1.jpg" gives "IMG_1".
										String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
										FileUtils.saveBitmap(bm, "" + newStr);
										Message message = new Message();
										message.what = 100;
										handler.sendMessage(message);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// The toast goes to the main thread (this one has no looper), and the
									// missing file is dropped so the loop moves on.
									handler.post(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "此图片不存在", Toast.LENGTH_SHORT).show(); } });
									Bimp.drr.remove(Bimp.max);
								}
							} catch (IOException e) {
								e.printStackTrace();
								// An IOException from Bimp.revitionImageSize drops the entry
								// without advancing Bimp.max, so the loop goes on with the next
								// path at the same index.
								Bimp.drr.remove(Bimp.max);
							}
						}
					}
					}
				}
			}).start();
		}
		

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					adapter2.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Full-screen popup that is shown at the bottom of parent as soon as it is constructed, with
	 * the first button row hidden. The photo button opens the picker or asks for storage
	 * permission, and both buttons dismiss the popup.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(final Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			LinearLayout ll_btn1 = (LinearLayout) view.findViewById(R.id.ll_btn1);
			ll_btn1.setVisibility(View.GONE);
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 动态权限判断
					if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) { // 已经获得该权限
						// 用户前往图库选择图片
						Intent intent = new Intent(ReportActivity.this, TestPicActivity.class);
						intent.putExtra("position", "3");
						startActivity(intent);
					} else {
						// Request code 3 is the one onRequestPermissionsResult matches to open the
						// picker after a grant; the popup is dismissed in either case.
						ActivityCompat.requestPermissions(ReportActivity.this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 3);
					}
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Only request code 3 is handled here. A grant opens the picker exactly as the popup does, and
	 * an empty or denied result shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(ReportActivity.this, TestPicActivity.class);
				intent.putExtra("position", "3");
				startActivity(intent);
			} else {
				// 用户拒绝授权
				Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Radio list of report reasons over list. A fresh row is inflated on every call, and the
	 * selection lives in each FieldBean's status rather than in the RadioButton.
	 */
	class ReportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup convertView) {
			View v = getLayoutInflater().inflate(R.layout.report_rb_layout, null);
			RadioButton rb = (RadioButton) v.findViewById(R.id.rb);
			rb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 取消选中
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setStatus("0");
					}
					accusationTypeID = list.get(position).getId();
					list.get(position).setStatus("1");
					ReportAdapter.this.notifyDataSetChanged();//刷新；
				}
			});
			FieldBean fieldBean = list.get(position);
			if (fieldBean.getStatus().equals("1")) {
				rb.setChecked(true);
			} else if (fieldBean.getStatus().equals("0")) {
				rb.setChecked(false);
			}

			rb.setText(fieldBean.getDomainName());
			return v;
		}

	}

	/**
	 * Fetches the report reasons on a worker thread. It signs a fresh uuid with the session token
	 * through EncryptionHelper.getStringSHA512, reads retCode and returnList, and adds one
	 * FieldBean per item with status "0". Only a parsed reply reaches handler as what=0; a missing
	 * returnList throws JSONException before any message is sent.
	 */
	Runnable getReportContent = new Runnable() {

		@Override
		public void run() {

			String uuid = UUID.randomUUID().toString();
			
			RequestBody requestBody = new FormBody.Builder()
					.add("saId", MainActivity.saId)
					.add("uuid", uuid)
					.add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token)).build();
			Request request = new Request.Builder().url(Urls.groupAccusationTextList).header("Content-Type","application/x-www-form-urlencoded").post(requestBody).build();
			try {
				Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
				// A non-2xx reply is turned into an IOException, so it takes the same path as a
				// network failure.
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code" + response);
				}
				String result = response.body().string();
				Log.i("yudan", "获取举报内容:" + result);
				JSONObject jsonObject = new JSONObject(result);
				String retCode = jsonObject.getString("retCode");
				JSONArray jsonArray = jsonObject.getJSONArray("returnList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObject = jsonArray.getJSONObject(i);
					FieldBean fieldBean = new FieldBean();
					fieldBean.setId(itemObject.getString("id"));
					fieldBean.setDomainName(itemObject.getString("name"));
					fieldBean.setStatus("0");
					list.add(fieldBean);
				}
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("retCode", retCode);
				message.setData(data);
				message.what = 0;
				handler.sendMessage(message);
			} catch (IOException e) {
				Log.i("yudan", "获取举报内容:" + e.toString());
				// On failure no message is posted; instead the open DialogActivity is finished
				// without animation, or StartActivity.close is set when none is open.
				if (DialogActivity.dialogActivity != null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				} else {
					StartActivity.close = true;
				}
				
				e.printStackTrace();
			} catch (JSONException e) {
				Log.i("yudan", "获取举报内容:" + e.toString());
				if (DialogActivity.dialogActivity != null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				} else {
					StartActivity.close = true;
				}
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Submits the report on a worker thread. The target group and account come from the TeamMember
	 * in the launching intent, and Gson serializes imageUrlArray, for example as ["p0","p1"]. The
	 * reply's retCode goes to handler as what=1, and failures are handled as in getReportContent,
	 * with no message posted.
	 */
	Runnable submitReport = new Runnable() {

		@Override
		public void run() {
			Intent intent = getIntent();
			// The launching intent must carry the "EXTRA_Team" extra, because it is read here
			// without a null check.
			TeamMember member = (TeamMember) intent.getExtras().get("EXTRA_Team");
			
			String uuid = UUID.randomUUID().toString();
			
			RequestBody requestBody = new FormBody.Builder()
					.add("accusationTypeID", accusationTypeID)
					.add("neteaseGroupID", member.getTid())
					.add("accuseSaId", member.getAccount())
					.add("galleryUrlJsonArray", new Gson().toJson(imageUrlArray))
					.add("saId", MainActivity.saId)
					.add("uuid", uuid)
					.add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token)).build();
			Request request = new Request.Builder().url(Urls.groupAccusation).header("Content-Type","application/x-www-form-urlencoded").post(requestBody).build();
			
			try {
				Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code" + response);
				}
				String result = response.body().string();
				Log.i("yudan", "提交举报:" + result);
				JSONObject jsonObject = new JSONObject(result);
				String retCode = jsonObject.getString("retCode");
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("retCode", retCode);
				message.setData(data);
				message.what = 1;
				handler.sendMessage(message);
			} catch (IOException e) {
				Log.i("yudan", "提交举报:" + e.toString());
				if (DialogActivity.dialogActivity != null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				} else {
					StartActivity.close = true;
				}
				
				e.printStackTrace();
			} catch (JSONException e) {
				Log.i("yudan", "提交举报:" + e.toString());
				if (DialogActivity.dialogActivity != null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				} else {
					StartActivity.close = true;
				}
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the main thread and reads retCode from the message bundle in both cases: what=0
	 * binds the reason list on 200, and what=1 finishes the screen on 200. For either case, 8888
	 * restarts LoginActivity in a new, cleared task with status "diaoxian", and 9999 shows a
	 * toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String retCode = msg.getData().getString("retCode");
			switch (msg.what) {
			case 0:
				if (retCode.equals("200")) {
					adapter = new ReportAdapter();
					listView.setAdapter(adapter);
				} else if (retCode.equals("9999")) {
					Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
				} else if (retCode.equals("8888")) {// 掉线
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("status", "diaoxian");
					startActivity(intent);
				} else if (retCode.equals("")) {

				}
				break;

			case 1:
				if (retCode.equals("200")) {
					Toast.makeText(ReportActivity.this.getApplicationContext(), "您的举报已提交", Toast.LENGTH_SHORT).show();
					ReportActivity.this.finish();
				} else if (retCode.equals("9999")) {
					Toast.makeText(ReportActivity.this.getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
				} else if (retCode.equals("8888")) {// 掉线
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("status", "diaoxian");
					startActivity(intent);
				}

				// Runs for every submit reply, whatever its code: the open DialogActivity is
				// finished without animation, or StartActivity.close is set when none is open.
				if (DialogActivity.dialogActivity != null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				} else {
					StartActivity.close = true;
				}
				
				break;
			}
		}
	};

	/**
	 * Main-thread handler for upload traffic, keyed by what: 1 is a failed reply, 2 a reply body,
	 * 3 progress, 4 a progress bar to update, 5 a delayed grid refresh and 6 a bundle retCode. For
	 * what 2 and 3 the slot index is in arg2, while what=4 carries it in arg1.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String retCode = null;
			String result = null;
			switch (msg.what) {
			case 1:
				Toast.makeText(ReportActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				result = msg.obj.toString();
				Log.i("yudan", msg.arg2 + "上传图片==" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					retCode = jsonObject.getString("retCode");
					if (retCode.equals("200")) {
						PublishOrderActivity.imageResults[msg.arg2] = 200;
						JSONArray jsonArray = jsonObject.getJSONArray("filePath");
						fileMap = new HashMap<String, String>();
						// Stores the first returned path under the key slot index plus
						// com.garnedor.mep.uploadImage.PhotoActivity.i. For example, slot 2 with
						// that added value at 0 gives key "2", which the submit click later sorts
						// numerically.
						fileMap.put((msg.arg2 + com.garnedor.mep.uploadImage.PhotoActivity.i) + "", (String) jsonArray.get(0));
						PublishOrderActivity.fileArray.add(fileMap);
						Log.i("yudan", PublishOrderActivity.fileArray.toString());
					} else if (retCode.equals("9999")) {
						Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
					} else if (retCode.equals("8888")) {// 掉线
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("status", "diaoxian");
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				int progress = msg.arg1;// 当前数值
				int index = msg.arg2;
				// Any progress report marks the slot as sending and stores its percent; the redraw
				// then lets getView post what=4 to move the bar.
				PublishOrderActivity.isUpload[msg.arg2] = 1;
				PublishOrderActivity.longProgress[msg.arg2] = msg.arg1;
				adapter2.notifyDataSetChanged();
				break;
			case 4:
				ProgressBar progressbar = (ProgressBar) msg.obj;
				progressbar.setProgress((int) PublishOrderActivity.longProgress[msg.arg1]);
				if (PublishOrderActivity.imageResults[msg.arg1] == 200) {
					progressbar.setVisibility(View.GONE);
					PublishOrderActivity.isUpload[msg.arg1] = 2;
				}
				// If some slot has reached 100 percent but is not yet done, what=5 refreshes the
				// grid again 500 ms later. That re-runs getView and this case until the server
				// reply sets the slot's result to 200, and the break starts only one such timer
				// per pass.
				for (int i = 0; i < Bimp.drr.size(); i++) {
					if (PublishOrderActivity.isUpload[i] != 2 && PublishOrderActivity.longProgress[i] == 100) {
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(500);
									Message message = new Message();
									message.what = 5;
									handler2.sendMessage(message);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
						break;
					}
				}
				break;
			case 5:
				adapter2.notifyDataSetChanged();
				break;
			// Reads retCode from the bundle the way handler does. Besides 9999 and 8888 it shows a
			// toast for 4005, and then it finishes the dialog or sets StartActivity.close.
			case 6:
				String retCode2 = msg.getData().getString("retCode");
				if (retCode2.equals("200")) {
					
				} else if (retCode2.equals("9999")) {
					Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
				} else if (retCode2.equals("8888")) {// 掉线
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("status", "diaoxian");
					startActivity(intent);
				} else if (retCode2.equals("4005")) {
					Toast.makeText(getApplicationContext(), "期望收货日期不可以超过90天", Toast.LENGTH_SHORT).show();
				}
				if (DialogActivity.dialogActivity != null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				} else {
					StartActivity.close = true;
				}
				break;
			}
		}
	};
}
