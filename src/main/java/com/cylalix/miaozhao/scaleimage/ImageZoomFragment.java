/*
 * Shows one image in a pager page and lets the user pinch-zoom and drag it through an image
 * matrix. onCreateView picks the source: a local file, a cached copy in the chatmessage category,
 * or, for a remote URL, a cached preview plus a background thread running progressTask. handler, a
 * ZoomHandler, applies progress and finish messages to the views. onTouch tracks gestures in
 * touchMode and rebuilds matrix from savedMatrix on each move, then checkBounds clamps the zoom
 * and moveToCenter realigns the image. A tap that did not move toggles the host activity's header.
 */
package com.cylalix.miaozhao.scaleimage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylalix.miaozhao.util.StringUtils;
import com.hejun.zhangbaoxun.R;

import java.io.File;

/**
 * 图片放大fragment
 * 
 */
public class ImageZoomFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	private ViewGroup rootView;
	ImageView imageView;
	ProgressBar progressBar;
	TextView progressText;
	ViewGroup progressLayout;
	private String imageName;
	String imagePath;
	Bitmap bitmap;
	
	private DisplayMetrics displayMetrics;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger distance when the second pointer went down; the zoom factor is measured against it.
	 */
	float oldDist = 1f;
	private float scaleBase = 1f;
	private float scaleRef = 1f;

	/**
	 * checkBounds recomputes this as the scale that fits the whole bitmap in the view.
	 */
	float minScale=1f;
	
	/**
	 * Upper limit on the matrix scale; going past it during a zoom restores savedMatrix.
	 */
	float maxScale = 5f;
	
	//0：无操作，1：拖动，2：缩放
	int touchMode = 0;
	/**
	 * Returned from onTouch. True consumes the event, which keeps the ImageView from registering a
	 * click, so drags and zooms do not toggle the header.
	 */
	boolean moved;
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs the fragment.
	 */
	Handler handler = new ZoomHandler(this);
	private Runnable progressTask = new LoadBitmapRunnable(this);
	
	private void setupDefaults() {
		
	}
	
	private void checkBounds() {
		
		Log.d("AffairDetailViewImagesActivity", "441 CheckView()");
		float[] value = new float[9];
		matrix.getValues(value);
		
		if(bitmap != null)
		{
			// The fit scale is the smaller of the two view-to-bitmap ratios. For example, a
			// 1080×1920 view and a 1280×960 bitmap give 0.84375 and 2.0, so minScale is 0.84375.
			float widthScale = (float) ((imageView.getWidth()+0.0) / (bitmap.getWidth()));
			float heightScale = (float) ((imageView.getHeight()+0.0) / (bitmap.getHeight()));
			if(widthScale < heightScale)
				minScale = widthScale;
			else
				minScale = heightScale;
			
				Log.d("AffairDetailViewImagesActivity",displayMetrics.toString());
			
				Log.d("AffairDetailViewImagesActivity","dm.heightPixels"+displayMetrics.heightPixels
					+"dm.widthPixels"+displayMetrics.widthPixels);
			
				Log.d("AffairDetailViewImagesActivity","imgView.getWidth()"+imageView.getWidth()
					+"imgView.getHeight()"+imageView.getHeight());
			
				Log.d("AffairDetailViewImagesActivity","bitmap.getWidth()"+bitmap.getWidth()
					+"bitmap.getHeight()"+bitmap.getHeight());
		}
		
				Log.d("AffairDetailViewImagesActivity","drawable_X = "
					+imageView.getDrawable().getBounds().width()
					+", drawable_Y = "
					+imageView.getDrawable().getBounds().height());

		//only the operation of zooming is to reexamine the edge location, the zoom is allowed to change the size
		if (touchMode == 2) {
			
		// value[0] is the x scale; with uniform scaling it is the zoom level.
		float currentScale = value[0];
		
		if (currentScale < minScale){
			Log.d("AffairDetailViewImagesActivity", "457 CheckView()");
			// setScale replaces the whole matrix and drops any translation; centerImage then
			// repositions the image.
			matrix.setScale(minScale, minScale);
		}
		
		if (currentScale > maxScale){
			Log.d("AffairDetailViewImagesActivity", "461 CheckView()");
			// Past maxScale the snapshot taken when the pinch began is restored, so the image
			// returns to its pre-pinch size.
			matrix.set(savedMatrix);
		}
		
		}
		
		// onTouch calls checkBounds after setImageMatrix, so these adjustments reach the view on
		// its next setImageMatrix call.
		centerImage();
	}
	private void centerImage() {
		
		moveToCenter(true, true);
	}
	
	

//compute the distance between two points
	@SuppressLint("NewApi")
	private float spacing(MotionEvent e) {
		// Uses pointers 0 and 1, so the event must carry at least two; for example, dx 30 and dy
		// 40 give 50.
		float x = (e.getX(0) - e.getX(1));
		float y = (e.getY(0) - e.getY(1));
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * 创建新的图片缩放fragment，供外部类调用
	 * @param url_array 第0项为图片路径，第1项为图片名称
	 * @return imageZoomFragment
	 */
	public static ImageZoomFragment newInstance(String[] url_array) {
		// url_array needs at least two elements.
		ImageZoomFragment imageZoomFragment = new ImageZoomFragment();
		   imageZoomFragment.imagePath=url_array[0];
		   imageZoomFragment.imageName=url_array[1];
		return imageZoomFragment;
	}

	@SuppressLint("NewApi")
	private void midPointOf(PointF point, MotionEvent e) {
		// Averages the first two pointer positions into point, reusing the caller's object.
		float x = e.getX(0) + e.getX(1);
		float y = e.getY(0) + e.getY(1);
		point.set(x / 2, y / 2);
	}


	private void initDisplayMetrics () {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		
		
		// onCreate allocates displayMetrics before this runs.
		display.getMetrics(displayMetrics);
	}
	@Override
	public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_image_zoom, container, false);
		imageView = (ImageView) rootView.findViewById(R.id.fragment_image_zoom_iv);
		progressBar = (ProgressBar) rootView.findViewById(R.id.fragment_image_zoom_progressbar);
		progressText = (TextView) rootView.findViewById(R.id.fragment_image_zoom_tv_progressbar);
		progressLayout = (ViewGroup) rootView.findViewById(R.id.fragment_image_zoom_ll_progressbar);
		progressBar.setMax(100);
		File file;
		// If the File constructor throws, file stays null and the cache and remote branches are
		// tried instead.
		try {
			file = new File(imagePath);
		} catch (Exception e) {
			file = null;
			e.printStackTrace();
		}
		if (file != null && file.exists()) {
			// A local file is shown with the layout's own scale type.
			bitmap = BitmapDecoder.decodeSampled(imagePath);
			imageView.setImageBitmap(bitmap);
			imageView.setOnTouchListener(this);
			imageView.setOnClickListener(this);

		} 
	
		  else if (ImageDownloader.isCached(
				imagePath, "chatmessage",getActivity().getApplicationContext())) {
			// This cached copy is keyed by imagePath in the chatmessage category. FIT_CENTER fits
			// it to the view until a pinch switches the view to MATRIX.
			bitmap = BitmapDecoder.decodeSampled(CachePaths.getFilePath(
					imagePath, "chatmessage", getActivity().getApplicationContext()));
			imageView.setImageBitmap(bitmap);
			Log.d("AffairDetailViewImagesActivity", "250");
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnTouchListener(this);
			imageView.setOnClickListener(this);
			
		} else if (StringUtils.isRemoteUrl(imagePath)) {
			String cachePath = "";
			// The preview cache is keyed by imageName, not imagePath; sourceMode picks the
			// chatmessage folder (0) or the cache root (1).
			if(ImageZoomFragmentActivity.sourceMode==0)
			{
				cachePath = CachePaths.getFilePath(
						imageName, "chatmessage",getActivity().getApplicationContext());
				Log.d("AffairDetailViewImagesActivity", "277"+cachePath);
			}
			
			else if(ImageZoomFragmentActivity.sourceMode==1)
				cachePath = CachePaths.getFilePath(
						imageName, null,getActivity().getApplicationContext());
			
			bitmap = BitmapDecoder.decodeSampled(cachePath);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				imageView.setOnTouchListener(this);
				imageView.setOnClickListener(this);
			}
			// The progress layout is shown even when a preview was found; ZoomHandler message 103
			// hides it.
			progressLayout.setVisibility(View.VISIBLE);
			// The loader runs on a plain thread, so its view updates belong on handler.
			new Thread(progressTask).start();
		}
	    
		return rootView;
	}

	/**
	 * Finds the displayed bitmap bounds by mapping its rect through a copy of matrix. It then
	 * shifts matrix to center the image on any axis where it is smaller than the display, or else
	 * to pull an edge back and close a gap.
	 */
	protected void moveToCenter(boolean horizontal, boolean vertical) {
		
		float deltaX = 0, deltaY = 0;
		Matrix m = new Matrix();
		m.set(matrix);

		if (bitmap != null) {
			
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		Log.d("AffairDetailViewImagesActivity",
				"496" + "bitmap.getWidth()" + bitmap.getWidth()
						+ "bitmap.getHeight()" + bitmap.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();
		if (vertical) {
			int screenHeight = displayMetrics.heightPixels;
			
			Log.d("AffairDetailViewImagesActivity", "493");
			
			if (height < screenHeight) {
				
				Log.d("AffairDetailViewImagesActivity", "495");
				
				// Example: display height 1920, image height 960 and top 0 give deltaY = (1920 −
				// 960)/2 − 0 = 480.
				deltaY = (screenHeight - height) / 2 - rect.top;
				} else if (rect.top > 0) {
				deltaY = -rect.top;
				} else if (rect.bottom < screenHeight) {
				
				Log.d("AffairDetailViewImagesActivity", "495" + imageView.getHeight());
								
				// The bottom gap uses the view's height, while the other cases use the display
				// height.
				deltaY = imageView.getHeight() - rect.bottom;
			}
		}
		if (horizontal) {
			int screenWidth = displayMetrics.widthPixels;
			
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		Log.d("AffairDetailViewImagesActivity", "528"+"deltaX="+deltaX+"deltaY"+deltaY);
		// Only a translation is added; the scale is left as it is.
		matrix.postTranslate(deltaX, deltaY);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// displayMetrics must exist before initDisplayMetrics fills it.
		displayMetrics = new DisplayMetrics();
		initDisplayMetrics();
		setupDefaults();
	}

	@Override
	public void onClick(View v) {
		Log.d("AffairDetailViewImagesActivity", "530 on Click");
		// The cast requires the host to be ImageZoomFragmentActivity. GONE removes the header from
		// layout here, while the pager's ToggleClickListener uses INVISIBLE.
		ImageZoomFragmentActivity activity = (ImageZoomFragmentActivity)getActivity();
		Log.d("AffairDetailViewImagesActivity", "532 on Click");
		View headView = activity.getHeadView();
		
	        if (headView.getVisibility() != View.VISIBLE) {
	            headView.setVisibility(View.VISIBLE);
	        } else {
	        	headView.setVisibility(View.GONE);
	        }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final ImageView view = (ImageView) v;
		// ACTION_MASK strips the pointer index, so multi-touch actions match these cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		
			moved = false;
			// Drag offsets are applied to this snapshot, so each move sets an absolute offset from
			// the touch-down point.
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			Log.d("AffairDetailViewImagesActivity", "mode=DRAG");
			touchMode = 1;
			break;
			case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the gesture; the remaining finger does not drag until the
			// next ACTION_DOWN.
			touchMode = 0;
			Log.d("AffairDetailViewImagesActivity", "mode=NONE");
			break;
			case MotionEvent.ACTION_POINTER_DOWN:
			// The view applies its image matrix only in MATRIX scale type, so in the FIT_CENTER
			// case a drag before the first pinch does not move the picture.
			view.setScaleType(ImageView.ScaleType.MATRIX);
			oldDist = spacing(event);
				// The 10 px threshold avoids zooming from a near-zero starting distance, which
				// would make newDist/oldDist huge.
				if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPointOf(midPoint, event);
				touchMode = 2;
				moved = true;
				
				Log.d("AffairDetailViewImagesActivity", "mode=ZOOM");
			}
			break;
			case MotionEvent.ACTION_MOVE:
			Log.d("AffairDetailViewImagesActivity", "412 MotionEvent.ACTION_MOVE");
				
			if (touchMode == 1) {
			matrix.set(savedMatrix);
			
			// Movement within 10 px on both axes still counts as a tap.
			if (Math.abs(event.getX() - startPoint.x) > 10
						|| Math.abs(event.getY() - startPoint.y) > 10) {
					moved = true;
				}
				matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
								
				} else if (touchMode == 2) {
				
				float newDist = spacing(event);
				
				if (newDist > 10f) {
				matrix.set(savedMatrix);
				// Example: fingers moving from 100 px to 150 px apart give a scale of 1.5 around
				// midPoint, applied to the saved matrix.
				float scale = newDist / oldDist;
				moved = true;
				matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		}		
		view.setImageMatrix(matrix);
		checkBounds();
		return moved;
	}

}
