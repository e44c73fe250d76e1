/*
 * Draws touch markers and an accelerometer-driven ball on a transparent surface, and sends
 * accelerometer readings as encoded packets. The constructor loads the bitmaps and registers for
 * accelerometer events. surfaceCreated registers again, starts a thread running run() and sets the
 * ball's limits; run() then draws a frame through drawFrame at most once per 40 ms.
 * onSensorChanged moves and clamps the ball, then sendSensorPacket passes an encoded RectPacket to
 * sendData, which closes the activity when there is no connection. updateTouchPoints writes the
 * static touch vectors, and drawFrame reads and clears them on the render thread.
 */
package com.jalmezo.multimobile.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.GlobalServiceManager;
import com.jalmezo.multimobile.app.MinaApp;
import com.jalmezo.multimobile.d.message.RectPacket;
import com.jalmezo.multimobile.device.service.ServiceLauncher;
import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.module.sensor.shake.ShakeListener;
import com.jalmezo.multimobile.module.sensor.shake.Vector2;

public class SensorView extends SurfaceView implements SensorEventListener,
        SurfaceHolder.Callback, Runnable {

    private Paint paint;
    /**
     * Also the lock the render loop holds while it locks, draws and posts a frame.
     */
    private final SurfaceHolder surfaceHolder;
    /**
     * Replaced each frame by lockCanvas; when that returns null, drawFrame draws nothing and
     * nothing is posted.
     */
    private Canvas canvas;
    /**
     * Written by the surface callbacks and read by the render thread, hence volatile; setting it
     * false ends the loop after the current frame.
     */
    private volatile boolean running = false;

    private SensorManager sensorManager;
    private ServiceLauncher sensorSender;

    //储存视图的宽高
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Largest top-left ball position that keeps the scaled ball inside the view; zero until
     * surfaceCreated sets it, so readings before then pin the ball at 0.
     */
    private int maxBallX = 0;
    private int maxBallY = 0;

    // 触点Bitmap
    private Bitmap touchBitmap;
    // 触点的宽高
    private static int touchWidth = 0;
    /**
     * Static because the static updateTouchPoints offsets by half of these; each new view
     * overwrites them with its own bitmap's size.
     */
    private static int touchHeight = 0;
    private static int pointWidth = 0;
    private static int pointHeight = 0;

    // 需绘制的点位置，x 为 -1 表示不绘制
    public static Point[] touchPoints = new Point[5];

    /**
     * drawFrame indexes this with ShakeListener.instanceCount and draws at most one ball per
     * frame.
     */
    private Bitmap[] ballBitmaps = new Bitmap[ballCount];
    private Bitmap pointBitmap;

    // 当前x和y坐标
    private float ballX = 200;
    /**
     * Starts at 0 while ballX starts at 200; both are clamped after every sensor reading.
     */
    private float ballY;

    // 加速度传感器的3个参数
    private float gravityX = 0;
    private float gravityY = 0;
    private float gravityZ = 0;

    // 图片移动的界限Rect
    private Rect bounds = new Rect();
    // 发送传感器数据时的缩放系数
    private float sensorScale = 1;

    public static int ballCount = 2;

    // 触摸信息
    private static Vector2 oneTouch = new Vector2(0, 0);
    /**
     * Top-left draw positions for the first three pointers; (0,0) means nothing to draw, and
     * drawFrame resets them to it after each frame, so a marker only shows on frames that follow a
     * touch update.
     */
    private static Vector2 twoTouch = new Vector2(0, 0);
    private static Vector2 threeTouch = new Vector2(0, 0);

    private Activity activity;

	public SensorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The cast needs an Activity context, otherwise it throws ClassCastException here;
		// sendData later uses it to finish the activity.
		activity = (Activity) context;
		// The point array is static, so every new view clears all five entries to (-1,-1), which
		// drawFrame skips.
		for(int i = 0; i < touchPoints.length; i++) {
			touchPoints[i] = new Point(-1, -1);
		}

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		canvas = new Canvas();
		paint = new Paint();
		paint.setColor(Color.WHITE);
		touchBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.sensor_touchpoint);
		touchWidth = touchBitmap.getWidth();
		touchHeight = touchBitmap.getHeight();
		for (int i = 0; i < ballCount; ++i) {
			if(i == 0) ballBitmaps[i] = BitmapFactory.decodeResource(this.getResources(), R.drawable.sensor_ball_1);
			if(i == 1) ballBitmaps[i] = BitmapFactory.decodeResource(this.getResources(), R.drawable.sensor_ball_2);
		}
		pointBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.sensor_blue_bt0);
		pointWidth = pointBitmap.getWidth();
		pointHeight = pointBitmap.getHeight();

		//设置当前View在activity的最前端
		this.setZOrderOnTop(true);
		// With the view on top, a translucent format lets the CLEAR in drawFrame leave the
		// activity beneath visible.
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Registered here and again with each new surface, as surfaceDestroyed unregisters it; the
		// sensor manager keeps one registration per listener and sensor.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);

		sensorSender = new ServiceLauncher(context);
	}

	// 记录触摸点信息
	public static void updateTouchPoints(MotionEvent event) {
		// Copies the first one, two or three pointer positions, shifted up and left by half the
		// touch bitmap so it centres on the finger: a finger at (300, 500) with an 80×80 bitmap
		// gives (260, 460). With zero or more than three pointers nothing is written, and vectors
		// not written keep their previous value until drawFrame clears them.
		int touchCount = event.getPointerCount();
		if(touchCount == 1 || touchCount == 2 || touchCount == 3) {
			if(touchCount == 1) {
				oneTouch.x = event.getX(0) - touchWidth / 2;
				oneTouch.y = event.getY(0) - touchHeight / 2;
			} else if(touchCount == 2) {
				oneTouch.x = event.getX(0) - touchWidth / 2;
				oneTouch.y = event.getY(0) - touchHeight / 2;
				twoTouch.x = event.getX(1) - touchWidth / 2;
				twoTouch.y = event.getY(1) - touchHeight / 2;
			} else {
				oneTouch.x = event.getX(0) - touchWidth / 2;
				oneTouch.y = event.getY(0) - touchHeight / 2;
				twoTouch.x = event.getX(1) - touchWidth / 2;
				twoTouch.y = event.getY(1) - touchHeight / 2;
				threeTouch.x = event.getX(2) - touchWidth / 2;
				threeTouch.y = event.getY(2) - touchHeight / 2;
			}
		}
		// 超过三个点不进行记录
	}

    /**
     * Clears to transparent, then draws each active point centred on its position, each pending
     * touch marker at its top-left position, and one ball.
     */
    private void drawFrame() {
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for(Point p : touchPoints) {
				if(p.x != -1) {
					canvas.drawBitmap(pointBitmap, p.x - pointWidth / 2, p.y - pointHeight / 2, paint);
				}
			}
			// 如果主触点被移动就重新绘制图标
			if(oneTouch.x != 0 || oneTouch.y != 0) {
				canvas.drawBitmap(touchBitmap, oneTouch.x, oneTouch.y, paint);
			}
			if(twoTouch.x != 0 || twoTouch.y != 0) {
				canvas.drawBitmap(touchBitmap, twoTouch.x, twoTouch.y, paint);
			}
			if(threeTouch.x != 0 || threeTouch.y != 0) {
				canvas.drawBitmap(touchBitmap, threeTouch.x, threeTouch.y, paint);
			}

			// 置为空
			oneTouch.x = 0; oneTouch.y = 0;
			twoTouch.x = 0; twoTouch.y = 0;
			threeTouch.x = 0; threeTouch.y = 0;

			// ShakeListener.instanceCount picks the ball image: 0 draws the first, 1 the second,
			// any other count draws no ball. Scaling before translating keeps the offset unscaled,
			// so (ballX, ballY) is the ball's top-left in view pixels.
			if (ShakeListener.instanceCount == 0) {
				// 设置第一个小球的缩放和位置
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.postScale(0.6f, 0.6f);
				matrix.postTranslate(ballX, ballY);
				canvas.drawBitmap(ballBitmaps[0], matrix, paint);
			} else if(ShakeListener.instanceCount == 1) {
				// 设置第二个小球的缩放和位置
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.postScale(0.6f, 0.6f);
				matrix.postTranslate(ballX, ballY);
				canvas.drawBitmap(ballBitmaps[1], matrix, paint);
			}

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.log("SensorView", "---surfaceCreated---");
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		// Each new surface starts a fresh render thread; surfaceDestroyed clears the flag so the
		// previous thread leaves its loop.
		running = true;
        new Thread(this).start();

		//获取视图的宽高
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();

		bounds.left = 0;
		bounds.top = 0;
		//较短边作为高，较长边作为宽
		bounds.bottom = Math.min(viewHeight, viewWidth);
		bounds.right = Math.max(viewHeight, viewWidth);

		// Limits use the 0.6-scaled ball size: a 1080 px wide view and a 200 px ball give maxBallX
		// = 1080 - 120 = 960.
		maxBallX = viewWidth - (int)(ballBitmaps[0].getWidth() * 0.6);
		maxBallY = viewHeight - (int)(ballBitmaps[1].getHeight() * 0.6);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
		// Stops readings while no surface exists; surfaceCreated registers again.
		sensorManager.unregisterListener(this);
	}

    @Override
    public void run() {
        try {
			//线程循环绘制各个图案
            while (running) {
                long lastDrawTime = System.currentTimeMillis();
                synchronized (surfaceHolder) {
                    // lockCanvas returns null while the surface is not valid; drawFrame then draws
                    // nothing and unlockCanvasAndPost is only called for a canvas actually locked.
                    canvas = surfaceHolder.lockCanvas();
                    drawFrame();
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
                // Measured from the start of the frame; the loop below yields until more than 40
                // ms have passed, so a 12 ms frame is followed by about 29 ms of yielding.
                int sleepTime = (int) (System.currentTimeMillis() - lastDrawTime);
				//保证每帧至少间隔40ms (即 25fps)
				while ( sleepTime <= 40 ) {
					sleepTime =(int) (System.currentTimeMillis() - lastDrawTime);
					Thread.yield();
				}
            }
        } catch (Exception e ) {
			// Any exception ends the render loop; no further frames are drawn until the next
			// surfaceCreated starts a thread.
			e.printStackTrace();
        }
    }

	//传感器精度改变会调用此回调
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Logger.log("SensorView", "---onAccuracyChanged---arg1:" + accuracy);
	}

	//传感器监听回调数据
	@Override
	public void onSensorChanged(SensorEvent event) {
	    //获取传感器的X\Y\Z轴的加速度参数.
        gravityX = -event.values[1];
        gravityY = event.values[0];
        gravityZ = -event.values[2];

        Logger.log("SensorView", "---onSensorChanged---mGX:" +gravityX +",mGY:"+gravityY+",mGZ = "+gravityZ);
        //直接根据加速度调整图像的位置
        //图像左右移动会根据加速度产生2倍的运动
        ballX = ballX - gravityX * 2;
        // With the axes remapped above, ballX moves by twice values[1] and ballY by twice
        // values[0]: values[1] = 3 gives gravityX = -3 and shifts the ball 6 px right.
        ballY = ballY + gravityY * 2;

        // A reading that would put ballX at 1000 with maxBallX = 960 stores 960; negative results
        // store 0.
        if (ballX < 0) ballX = 0;
        else if (ballX > maxBallX) ballX = maxBallX;

        if (ballY < 0) ballY = 0;
        else if (ballY>maxBallY) ballY = maxBallY;

        // The ball moves for every delivered event, but only accelerometer events are sent.
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            Logger.log("SensorView","---send sensor pack in thread id:"+Thread.currentThread().getId());
            sendSensorPacket(event);
        }
	}

	/*
     * 把 sensor event 打包成 SensorPacket发送出去
     * */
    private void sendSensorPacket (SensorEvent event) {
        Logger.log("SensorView", "---newThreadSendMessage sensor thread id:" +
                Thread.currentThread().getId());
        // Packs values[1], -values[0] and -values[2] scaled by sensorScale; the short casts drop
        // the fraction, so 9.81 with scale 1 is sent as 9.
        RectPacket sensorPacket = new RectPacket((short) 1,
                (short)(event.values[1] * sensorScale),
                (short)(-event.values[0] * sensorScale),
                (short)(-event.values[2] * sensorScale));
        // The buffer is sized by the packet itself, then encode fills it.
        byte[] sendMessage = new byte[sensorPacket.getPacketLength()];
        sensorPacket.encode(sendMessage);
		sendData(sendMessage);
    }

	private void sendData(byte[] msg) {
        // Packets go out only while the global service exists and reports a connection.
        if (GlobalServiceManager.service != null
				&& GlobalServiceManager.service.isConnected()) {
            sensorSender.requestSendPacket(msg);
        } else {
			// While there is no connection, the first sensor event shows the hint, stops the
			// readings and finishes the activity 200 ms later, without blocking the UI thread.
			Snackbar.make(this, R.string.no_connected_hint, Snackbar.LENGTH_SHORT).show();
			sensorManager.unregisterListener(this);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					MinaApp.startDevStateActivity(activity);
					activity.finish();
				}
			}, 200);
        }
    }

}
