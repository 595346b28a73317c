/*
 * Stand-in for the ad SDK's banner view (its short names kept). No ad is fetched: it is a plain
 * placeholder of banner size, 320 x 50 dp, in one solid colour, that reports itself ready through
 * the callback once it is shown.
 */
package uug.a;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class a_2 extends View {

	public a_2(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
	}

	public void a(e param, final d callback) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.b();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(Math.round(320 * density), Math.round(50 * density));
	}
}
