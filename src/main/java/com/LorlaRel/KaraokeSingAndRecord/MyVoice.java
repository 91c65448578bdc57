/*
 * Lists the .mp3 recordings in the KaraokeRecord folder under external storage and plays or
 * deletes them from a list. onViewCreated fills two parallel lists, bare file names and full
 * paths, and hands the path list to ImageAdapter to draw the rows. The click handlers map a tapped
 * row back to its index and use the name list to build the file path. All rows share one
 * MediaPlayer. positionold and firstPlay record which row's icon shows pause, so the other
 * handlers and the lifecycle callbacks know which row to reset.
 */
package com.LorlaRel.KaraokeSingAndRecord;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

public class MyVoice extends Fragment {
	
	Context mContext;
	ListView listView;
	/**
	 * Only one player exists, so starting any row's track replaces whatever was playing.
	 */
	MediaPlayer mp = new MediaPlayer();
	File imageDir,imageDir1;
	File mediaFiles[];
	String root;
	String name = null;
	MediaPlayer md;
	View view;
	Bitmap crop_bitmap;
	/**
	 * Bare file names, kept index-aligned with filePaths: entry i in both lists refers to the same
	 * file.
	 */
	ArrayList<String> fileName = new ArrayList<String>();
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Stays true until the first track starts, and is set back to true when the playing row is
	 * deleted.
	 */
	boolean firstPlay=true;
	/**
	 * Index of the row whose icon was last switched to pause, which the click, completion and
	 * pause code reset to play.
	 */
	int positionold;
	String file_name;
	String[] filecheck;
	String ptr;
	ImageAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_voice, container, false);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView) view.findViewById(R.id.gridView1);
		LinearLayout linview = (LinearLayout) view.findViewById(R.id.linvis);
		listView.setEmptyView(linview);
		// Recordings are read from the KaraokeRecord folder directly under the external storage
		// root.
		root = Environment.getExternalStorageDirectory().toString();
		imageDir = new File(root + "/KaraokeRecord");

		// The filter ignores case, so a file named "Song.MP3" is kept, while "song.wav" is not.
		mediaFiles = imageDir.listFiles(new FilenameFilter()
		{
			

		    @Override
		  @SuppressLint("DefaultLocale")
			public boolean accept(File dir, String name)
		    {
		        return name.toLowerCase().endsWith(".mp3");
		    }
		});
		
		// The lists are fields that outlive the view, so a recreated view fills them from empty.
		fileName.clear();
		filePaths.clear();
		try
		{
			// If the folder is missing, listFiles returns null and this line throws
			// NullPointerException. The catch below only logs it, so no toast appears and the list
			// stays empty.
			if(mediaFiles.length>0)
			{
				// Both loops walk mediaFiles in the same order, which keeps the name and path
				// lists aligned.
				for (File file : mediaFiles) {
					fileName.add(readFileName(file));

				}
				
				filecheck = imageDir.list();
				
				for(int i=0;i<=(mediaFiles.length-1);i++)
				{
				    filePaths.add(mediaFiles[i].toString());
				}
				
			}
			else
			{
				Toast.makeText(getActivity(), "No File Found", Toast.LENGTH_SHORT).show();
			}
		    
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// The adapter shows filePaths, while the click handlers read fileName. Both are filled in
		// the loops above.
		adapter = new  ImageAdapter(getActivity(),filePaths);
		listView.setAdapter(adapter);

	}

	
	
	
	 File[] subFiles;
	 ArrayList<String>filePaths=new ArrayList<String>();
	
	/**
	 * Returns only the last path segment, extension included, so it matches what the handlers
	 * append to the folder path.
	 */
	public String readFileName(File file) {
		String name = file.getName();
		return name;
		
	}
	
	/**
	 * Cached on each row with setTag, so a recycled row skips the findViewById lookups.
	 */
	static class ImageHolder {
		ImageView imageView,delete;
		TextView textview;
		
	}

	public class ImageAdapter extends BaseAdapter {
		ImageHolder holder;
		LayoutInflater inflater;
		Bitmap bitmap;
		ArrayList<String> imagesPathList1;
		BitmapFactory.Options options;

		/**
		 * The list passed in is stored by reference, not copied, so removals here also change the
		 * fragment's filePaths.
		 */
		public ImageAdapter(Context mainActivity, ArrayList<String> fileName) {
			imagesPathList1 = fileName;
			mContext = mainActivity;
			options = new BitmapFactory.Options();
			options.inSampleSize = 5;

		}

		@Override
		public int getCount() {
			return imagesPathList1.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}
		
		/**
		 * Removes the entry from both lists at once to keep their indexes aligned for the click
		 * handlers.
		 */
		public void removeObject(int position) {
			
			fileName.remove(position);
			imagesPathList1.remove(position);
			
			}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = ((Activity) mContext)
						.getLayoutInflater();
				row = inflater.inflate(R.layout.my_voice_layout, parent, false);
				holder = new ImageHolder();
				holder.imageView = (ImageView) row.findViewById(R.id.slide);
				holder.textview = (TextView) row.findViewById(R.id.textslide);
				holder.delete=(ImageView)row.findViewById(R.id.delete);						
				// Decoded only when a new row is inflated. Recycled rows reuse the bitmap already
				// held in this field.
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.play);

				row.setTag(holder);

			} else {
				holder = (ImageHolder) row.getTag();
			}
			try
			{
				 
				// Keep only the text after the last "/", because filePaths holds full paths and
				// the row shows just the file name.
				String displayName= ("" + imagesPathList1
	                     .get(position)
	                     .substring(
	                          imagesPathList1.get(position).toString()
	                                  .lastIndexOf("/") + 1));
				 displayName=displayName.replace(".mp3", "").trim();
		    
				// A name such as "a-b-c-d-e-f-g.mp3" becomes "a-b-c" on one line and "d:e g" on
				// the next; the sixth part is not shown.
				String[] separated = displayName.split("-");
				
				// A name with fewer than seven parts throws ArrayIndexOutOfBoundsException here,
				// and the catch shows the raw file name with its extension.
				holder.textview.setText(separated[0]+"-"+separated[1]+"-"+separated[2]+"\n"+separated[3]+":"+separated[4]+" "+separated[6]);
				}
				catch(Exception e)
				{
					// name does not follow the date-time pattern, show it as is
					String displayName = imagesPathList1
                            .get(position)
                            .substring(
                                 imagesPathList1.get(position).toString()
                                         .lastIndexOf("/") + 1);
					holder.textview.setText(displayName);
				}
			// Each bind sets the play icon, so rebinding a row shows play even if its track is
			// running.
			holder.imageView.setImageBitmap(bitmap);
			holder.imageView.setOnClickListener(imageclick);
			holder.delete.setOnClickListener(deleteclick);
			return row;
		}
		
			        

		private View.OnClickListener imageclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked icon's parent is the row view, which the list maps back to an
				// adapter index.
				int position = listView.getPositionForView((View) v.getParent());
				String recordingName=fileName.get(position);
				String file_dir=root+"/KaraokeRecord/"+recordingName;	
				// If a track is playing, it is stopped and its row is reset. Tapping the same row
				// ends there, while tapping a different row goes on to start that row's track.
				if(mp.isPlaying())
					{
						mp.stop();
						
						ImageView image1=(ImageView) getViewByPosition(positionold, listView).findViewById(R.id.slide);	
						Bitmap b=BitmapFactory.decodeResource(getResources(), R.drawable.play);
						image1.setImageBitmap(b);
					
					    if(positionold!=position)
					    {
					    	ImageView image2=(ImageView) getViewByPosition(positionold, listView).findViewById(R.id.slide);	
					    	Bitmap b2=BitmapFactory.decodeResource(getResources(), R.drawable.play);
					    	image2.setImageBitmap(b2);
					    	if(mp.isPlaying())
								mp.stop();
								positionold=position;

								ImageView image3=(ImageView) getViewByPosition(positionold, listView).findViewById(R.id.slide);	
								Bitmap bit=BitmapFactory.decodeResource(getResources(), R.drawable.pause);
								image3.setImageBitmap(bit);	
								
								playmusic(file_dir);
								mp.setOnCompletionListener(complete);

					    }}
						
				    else
				    	if(firstPlay)
				    	{
				    		// The first track ever started has no earlier row to reset.
				    		firstPlay=false;
				    		positionold=position;
				    		ImageView image1=(ImageView) getViewByPosition(positionold, listView).findViewById(R.id.slide);	
							Bitmap b=BitmapFactory.decodeResource(getResources(), R.drawable.pause);
							image1.setImageBitmap(b);
							
							playmusic(file_dir);
							mp.setOnCompletionListener(complete);

						}
						else
						{
							// Nothing is playing and the same row was tapped, so its track starts
							// again from the beginning, because playmusic resets the player.
							if(positionold==position)
							{
								
								positionold=position;
								
								ImageView image1=(ImageView) getViewByPosition(positionold, listView).findViewById(R.id.slide);	
								Bitmap b=BitmapFactory.decodeResource(getResources(), R.drawable.pause);
								image1.setImageBitmap(b);
								
								playmusic(file_dir);
								mp.setOnCompletionListener(complete);
						
								
							}
							else
							{
								// A different row was tapped while nothing plays, so the old row's
								// icon returns to play before the new row takes over positionold.
								ImageView image1=(ImageView) getViewByPosition(positionold, listView).findViewById(R.id.slide);	
								Bitmap b=BitmapFactory.decodeResource(getResources(), R.drawable.play);
								image1.setImageBitmap(b);
						
								if(mp.isPlaying())
									mp.stop();
								
									positionold=position;
									ImageView image2=(ImageView) getViewByPosition(positionold, listView).findViewById(R.id.slide);	
									Bitmap bit=BitmapFactory.decodeResource(getResources(), R.drawable.pause);
									image2.setImageBitmap(bit);	
									
									playmusic(file_dir);
									mp.setOnCompletionListener(complete);

							}
							
						}
					}
			};
			/**
			 * Resets the icon of the row in positionold. playmusic also calls it directly when a
			 * file cannot be opened.
			 */
			private MediaPlayer.OnCompletionListener complete = new
		               MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						ImageView image1=(ImageView) getViewByPosition(positionold, listView).findViewById(R.id.slide);	
						Bitmap b=BitmapFactory.decodeResource(getResources(), R.drawable.play);
						image1.setImageBitmap(b);
						
					}
		        };

				
	}
	
	/**
	 * The file is removed from disk before the lists, so a failed lookup or delete leaves the list
	 * unchanged. A missing file only shows a toast.
	 */
	private View.OnClickListener deleteclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the same row-to-index mapping as imageclick.
			int position = listView.getPositionForView((View) v.getParent());
			try {
				String recordingName=fileName.get(position);
				String file_dir=root+"/KaraokeRecord/"+recordingName;
				File anew = new File(file_dir);
				if(anew.exists()){
					if(!anew.delete())
						throw new IOException("Could not delete " + recordingName);
					adapter.removeObject(position);
					// positionold follows the playing row; deleting that row stops it.
					if(position==positionold)
					{
						close();
						firstPlay=true;
					}
					else if(position<positionold)
						positionold--;
					// Rebinding every row also turns every icon back to play, as getView sets it
					// on each bind.
					adapter.notifyDataSetChanged();
					listView.invalidate();
					((ImageAdapter)listView.getAdapter()).notifyDataSetChanged();
					listView.invalidateViews();
					Toast.makeText(mContext, "Deleted", Toast.LENGTH_SHORT).show();
				}
				else{
						Toast.makeText(getActivity(), "not exist", Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
					Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
			
			}
			
		}
	};

	public void playmusic(String path) {
		try {
						
			if (mp.isPlaying())
				mp.stop();

			// reset returns the player to its idle state, where setDataSource is allowed, whatever
			// state the earlier track left it in.
			mp.reset();
			mp.setDataSource(path);
			mp.prepare();
			mp.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing plays, so the row's icon goes back to play, as when a track ends.
			adapter.complete.onCompletion(mp);
		}
	}
	
	/**
	 * Returns the on-screen child for a visible position. With the first visible row at 4 and
	 * three children, the visible range is 4 to 6, and position 5 maps to child 1. An off-screen
	 * position gets a freshly inflated row that is not attached to the list.
	 */
	public View getViewByPosition(int position, ListView listView) {
	    final int firstListItemPosition = listView.getFirstVisiblePosition();
	    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

	    if (position < firstListItemPosition || position > lastListItemPosition ) {
	        return listView.getAdapter().getView(position, null, listView);
	    } else {
	        final int childIndex = position - firstListItemPosition;
	        return listView.getChildAt(childIndex);
	    }
	}
	
	

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static Bitmap getVideoFrame(String videoPath) {
		
	    // Returns null if no frame can be extracted from the file.
	    Bitmap bitmap= ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
	    return bitmap;
	    
	}
	/**
	 * Stops only a running track. The player is kept for later plays and is released in onDestroy.
	 */
	void close()
	{
		if(mp.isPlaying())
		{
			mp.stop();
		}
			   
	}
	
	/**
	 * Deletes depth-first, emptying each subfolder before deleting it, because File.delete does
	 * not remove a non-empty directory. listFiles returns null for a non-directory, so only the
	 * final delete is tried.
	 */
	public static void deleteFolder(File folder) {
	    File[] files = folder.listFiles();
	    if (files != null) {
	        for (File f : files) {
	            if (f.isDirectory()) {
	                deleteFolder(f);
	            } else {
	                f.delete();
	            }
	        }
	    }
	    folder.delete();
	}
	
	@Override
	public void onPause() {
		
		super.onPause();

		if (mp.isPlaying()) {
			// Pausing keeps the position, but a later tap goes through playmusic, which resets the
			// player and starts from the beginning.
			mp.pause();
			ImageView image2=(ImageView) getViewByPosition(positionold, listView).findViewById(R.id.slide);	
			Bitmap b2=BitmapFactory.decodeResource(getResources(), R.drawable.play);
			image2.setImageBitmap(b2);
		}
		
	}
	
	
	 @Override
	public void onResume() {
		super.onResume();
		// Rebinds the visible rows, which shows the play icon on each of them.
		listView.invalidateViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After release the player cannot be used again, so no later call may touch mp.
		mp.release();
	}
	
}
