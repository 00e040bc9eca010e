/*
 * Previews one item picked on the publish screen and lets the user delete it. The "ID" intent
 * extra is an index into PublishSourceActivity.paths. A plain path is shown as an image through
 * Glide. A path starting with "isVideo" holds a thumbnail and a video path: the thumbnail shows
 * with a play icon, and a tap swaps it for the VideoView until playback ends. Deleting edits
 * static state shared with Bimp2 (drr, bmp, max) and PublishSourceActivity (paths, upload flags,
 * progress, fileArray2), so the publish screen sees the change after this activity finishes.
 */
package com.garnedor.mep.uploadImage;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.activity.PublishSourceActivity;
import com.garnedor.mep.customView.OnMultiClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PhotoActivity2 extends Activity {
	private ImageView bigImage;
	private List<Integer> drrPosition = new ArrayList<Integer>();
	public List<String> del=new ArrayList<String>();	
	RelativeLayout photo_relativeLayout;
    private VideoView videoview;//用来播放视频的VideoView组件
    private ImageView isVideo;
    private int count;
    /**
     * Static and shared by every instance: it goes up by one on each single-item delete and goes
     * back to 0 when the last item is deleted.
     */
    public static int i=0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		 videoview =(VideoView) findViewById(R.id.videoview);
         // MATCH_PARENT plus alignment to all four parent edges pins the VideoView to every side
         // of its RelativeLayout parent.
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                 RelativeLayout.LayoutParams.MATCH_PARENT);
         lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         videoview.setLayoutParams(lp);
		 isVideo=(ImageView)findViewById(R.id.isVideo);
		 bigImage=(ImageView) findViewById(R.id.bigImage);

         // Default completion handler hides the video and shows the play icon again. For video
         // items it is replaced further down by a handler that also restores the thumbnail.
         videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

              @Override
              public void onCompletion(MediaPlayer mp) {
                  videoview.setVisibility(View.INVISIBLE);
                  isVideo.setVisibility(View.VISIBLE);
              }
          });
		photo_relativeLayout=(RelativeLayout) findViewById(R.id.photo_relativeLayout);
		// ARGB colour: alpha 0x70 (112 of 255, about 44% opaque) on black gives the preview a
		// translucent dark backdrop.
		photo_relativeLayout.setBackgroundColor(0x70000000);
		
		Button photo_bt_exit = (Button) findViewById(R.id.photo_bt_exit);
		photo_bt_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {


				finish();
			}
		});
		Button photo_bt_del = (Button) findViewById(R.id.photo_bt_del);
		photo_bt_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Deletion is allowed only when no slot of isUpload2 equals 1. A single slot still
                // uploading blocks it and shows a toast instead.
                boolean keyiShanchu = true;
                for (int j = 0; j < PublishSourceActivity.isUpload2.length; j++) {
                    if(PublishSourceActivity.isUpload2[j]==1){
                        keyiShanchu =false;
                        break;
                    }
                }
                if(keyiShanchu) {
                    // With more than one item left, only this item is removed. When it is the last
                    // one, the else branch resets all shared state and calls
                    // FileUtils.deleteDir().
                    if (Bimp2.drr.size() != 1) {
                        // drr and bmp are removed at the index where drr holds this group's path
                        // (the group slots and the drr order may differ), as PublishSourceActivity does.
                        int k = Bimp2.drr.indexOf(PublishSourceActivity.paths[PublishSourceActivity.selected]);
                        Bimp2.drr.remove(k);
                        Bimp2.bmp.remove(k);
                        // The result, upload flag and progress slots are indexed by
                        // PublishSourceActivity.selected, not by the "ID" extra.
                        PublishSourceActivity.imageResults2[PublishSourceActivity.selected] = 0;

                        PublishSourceActivity.isUpload2[PublishSourceActivity.selected] = 0;
                        PublishSourceActivity.longProgress2[PublishSourceActivity.selected] = 0;

                        // Merges every key/value pair from all maps in fileArray2 into one map
                        // keyed by slot number as a string. A key repeated in a later map
                        // overwrites the earlier value, and each key must parse as an int or
                        // parseInt throws.
                        Map<String, String> map = new TreeMap<String, String>();
                        int j;
                        Map<String, String> map2;

                        for ( j = 0; j < PublishSourceActivity.fileArray2.size(); j++) {
                            Map<String, String> map1 = PublishSourceActivity.fileArray2.get(j);
                            Set set1 = map1.keySet();
                            Iterator iter1 = set1.iterator();
                            while(iter1.hasNext()){
                                int key=Integer.parseInt(iter1.next().toString());
                                String value= PublishSourceActivity.fileArray2.get(j).get(key+"");
                                map.put(key+"", value);
                            }
                        }
                        Set set = map.keySet();
                        Iterator iter = set.iterator();
                        // Builds a map holding only the selected slot's pair, because
                        // List.remove(Object) uses Map.equals. It removes the first element of
                        // fileArray2 whose entries are exactly that pair: with selected 2, a
                        // stored map {"2"=path} is removed, while a stored map with more keys
                        // stays. If no key matches, map2 stays empty.
                        map2 = new HashMap<String, String>();
                        map2.clear();
                        while(iter.hasNext()){
                            String key=iter.next().toString();
                            int num=Integer.parseInt(key);
                            if(num==PublishSourceActivity.selected){
                                String value=map.get(key);
                                map2.put(key+"", value);
                                break;
                            }
                        }
                        Log.i("yudan",map2.toString());
                        Log.i("yudan",PublishSourceActivity.fileArray2.toString());
                        PublishSourceActivity.fileArray2.remove(map2);
                        Log.i("yudan",PublishSourceActivity.fileArray2.toString());
                        i++;
                        // Bimp2.max drops by one for each single-item delete and is set to 0 in
                        // the last-item branch.
                        Bimp2.max=Bimp2.max-1;
                        // Here the "ID" extra is read through getExtras() and cast to String, and
                        // its slot in paths is cleared before the preview closes.
                        PublishSourceActivity.paths[Integer.parseInt((String) getIntent().getExtras().get("ID"))] = null;
                        PhotoActivity2.this.finish();
                    } else {
                        // Last item: every upload flag and progress slot is zeroed, the image
                        // lists and fileArray2 are emptied, and the counter and max go back to 0
                        // before the directory is deleted and the slot cleared.
                        for (int k = 0; k < PublishSourceActivity.isUpload2.length; k++) {
                            PublishSourceActivity.isUpload2[k] = 0;
                        }
                        for (int j = 0; j < PublishSourceActivity.longProgress2.length; j++) {
                            PublishSourceActivity.longProgress2[j] = 0;
                        }
                        Bimp2.bmp.clear();
                        Bimp2.drr.clear();
                        Bimp2.max = 0;
                        PublishSourceActivity.fileArray2.clear();
                        i=0;
                        FileUtils.deleteDir();
                        PublishSourceActivity.paths[Integer.parseInt((String) getIntent().getExtras().get("ID"))] = null;
                        PhotoActivity2.this.finish();

                    }
                }else{
                    Toast.makeText(getApplicationContext(),"正在上传,不能删除",Toast.LENGTH_SHORT).show();
                }
			}
		});
		Button photo_bt_enter = (Button) findViewById(R.id.photo_bt_enter);
		photo_bt_enter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

        // Final local copy of the same view, so the anonymous listeners below can use it.
        final ImageView bigImage=(ImageView) findViewById(R.id.bigImage);
        // A video entry has the form "isVideo<thumbnail>isVideo<video>", so split("isVideo")
        // yields an empty first element, then the thumbnail at index 1 and the video at index 2.
        // For example, "isVideoa.jpgisVideob.mp4" splits to ["", "a.jpg", "b.mp4"]. Any entry
        // without the leading marker is loaded as an image path.
        if(PublishSourceActivity.paths[Integer.parseInt(getIntent().getStringExtra("ID"))].startsWith("isVideo")){
            bigImage.setVisibility(View.VISIBLE);
            Glide.with(MyApplication.getContextObject()).load(PublishSourceActivity.paths[Integer.parseInt(getIntent().getStringExtra("ID"))].split("isVideo")[1]).placeholder(R.mipmap.default_img).into(bigImage);
            isVideo.setVisibility(View.VISIBLE);
            isVideo.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {

                    bigImage.setVisibility(View.GONE);
                    // The video path is set on every tap. Playback starts, and the VideoView
                    // replaces the play icon, only when the video is not already playing.
                    videoview.setVideoPath(PublishSourceActivity.paths[Integer.parseInt(PhotoActivity2.this.getIntent().getStringExtra("ID"))].split("isVideo")[2]);
                    if (!videoview.isPlaying()) {
                        videoview.start();
                        videoview.setVisibility(View.VISIBLE);
                        isVideo.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Replaces the listener set earlier, so after a video ends the thumbnail shows again
            // along with the play icon.
            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoview.setVisibility(View.INVISIBLE);
                    isVideo.setVisibility(View.VISIBLE);
                    bigImage.setVisibility(View.VISIBLE);
                }
            });

        }else{
            Log.i("yudan",PublishSourceActivity.paths[Integer.parseInt(getIntent().getStringExtra("ID"))]);
            bigImage.setVisibility(View.VISIBLE);
            Glide.with(MyApplication.getContextObject()).load(PublishSourceActivity.paths[Integer.parseInt(getIntent().getStringExtra("ID"))]).placeholder(R.mipmap.default_img).into(bigImage);
        }
	}


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Playback is suspended only if it is still running when the activity is destroyed.
        if (videoview.isPlaying()) {
            videoview.setVisibility(View.INVISIBLE);
            videoview.suspend();
        }
    }

}
