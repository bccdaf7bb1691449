/*
 * Draws a byte waveform as connected line segments that span the view's width, centred on its
 * horizontal midline. setWaveform stores the array and schedules a redraw, and onDraw then maps
 * sample i of n to x = width * i / (n - 1) and turns each sample into a height before drawing n -
 * 1 segments.
 */
package bc.gn.video.mixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {

	/**
	 * Null until setWaveform is called; onDraw draws nothing until then.
	 */
	private byte[] waveform;
	private Paint paint = new Paint();
	private Rect bounds = new Rect();
	private float[] points;
	
	public VisualizerView(Context context) {
		super(context);
		initPaint();
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		waveform = null;
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(0, 128, 255));
	}

	public void setWaveform(byte[] waveform) {
		this.waveform = waveform;
		// Schedules onDraw so the new samples appear.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (waveform != null) {
			// Four floats per segment (x0, y0, x1, y1). The array is only ever grown, so only this
			// waveform's segments are drawn.
			if (points == null || points.length < waveform.length * 4) {
				points = new float[waveform.length * 4];
			}
			bounds.set(0, 0, getWidth(), getHeight());
			for (int x = 0; x < waveform.length - 1; x++) {
				// Integer arithmetic: with width 1000 and 1024 samples, x = 1 gives 1000 / 1023 =
				// 0.
				points[x * 4] = bounds.width() * x / (waveform.length - 1);
				// Adding 128 and casting back to byte flips the sign bit, so the byte is read as
				// unsigned 8-bit data centred on 128. With height 200, a raw -128 becomes 0 and
				// gives y = 100, the midline; a raw -1 becomes 127 and gives y = 100 + 12700 / 128
				// = 199; a raw 0 becomes -128 and gives y = 0.
				points[x * 4 + 1] = bounds.height() / 2
						+ ((byte) (waveform[x] + 128)) * (bounds.height() / 2) / 128;
				points[x * 4 + 2] = bounds.width() * (x + 1) / (waveform.length - 1);
				points[x * 4 + 3] = bounds.height() / 2
						+ ((byte) (waveform[x + 1] + 128)) * (bounds.height() / 2) / 128;
			}
			// The count is in floats, four per segment, so n - 1 segments are drawn; a
			// single-sample waveform draws nothing.
			canvas.drawLines(points, 0, (waveform.length - 1) * 4, paint);
		}
	}

}
