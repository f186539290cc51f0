package q.rorbin.badgeview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the badge library's view (not served by any registry): a small number laid over the top
 * right corner of the target layout, hidden while the number is 0.
 */
public class QBadgeView extends TextView implements Badge {

    public QBadgeView(Context context) {
        super(context);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setPadding(6, 0, 6, 0);
        setVisibility(GONE);
    }

    public Badge bindTarget(View target) {
        ((ViewGroup) target).addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        setTextColor(color);
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        setText(String.valueOf(badgeNumber));
        setVisibility(badgeNumber > 0 ? VISIBLE : GONE);
        return this;
    }
}
