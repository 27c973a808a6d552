/*
 * Builds one pager page per payment plan. instantiateItem inflates a slide, fills its title
 * according to the plan type, loads the current user's avatar, sets the badge and attaches the
 * page to the container. The page view itself is the key object, compared by identity in
 * isViewFromObject and removed in destroyItem.
 */
package app.photos;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirorex.chatl.R;

import androidx.viewpager.widget.PagerAdapter;

import app.chat.model.AppUser;
import com.mirorex.chatl.models.payments.PaymentPlan;
import app.chat.util.AppUtils;

import java.util.List;

public class PaymentSliderAdapter extends PagerAdapter {

    public List<PaymentPlan> plans;
    public Context context;
    /**
     * Holds the most recently inflated page, so it only reflects the last page built.
     */
    public View currentView;

    public PaymentSliderAdapter(Context context, List<PaymentPlan> plans) {
        this.context = context;
        this.plans = plans;
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            currentView = inflater.inflate(R.layout.item_payment_slider,
                    container, false);

        }
        PaymentPlan plan = plans.get(position);
        TextView title = currentView.findViewById(R.id.title);
        ImageView avatar = currentView.findViewById(R.id.avatar);
        ImageView badge = currentView.findViewById(R.id.popularity_promoBadgeRight);
        // NORMAL plans get a sentence with the amount in bold, and PREMIUM plans show just their
        // title; any other type leaves the title and avatar as inflated.
        if (plan.type.equals("NORMAL")) {
            String text = String.format(
                    "%s %s %s", context.getString(R.string.you_need), plan.amount, plan.title);
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // With prefix "You need", amount the string "50" and title "coins", text is "You need
            // 50 coins", so start is 9 and stop 11, bolding just "50".
            int startIndex = text.indexOf(plan.amount);
            int stopIndex = startIndex + String.valueOf(plan.amount).length();
            str.setSpan(boldSpan, startIndex, stopIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(str);
            AppUser user = AppUser.getCurrentUserAndRefresh();
            AppUtils.loadAvatar(user, avatar);
        } else if (plan.type.equals("PREMIUM")) {
            title.setText(plan.title);
            AppUser user = AppUser.getCurrentUserAndRefresh();
            AppUtils.loadAvatar(user, avatar);
        }
        // Runs for every plan type, so each plan needs a badgeResId.
        badge.setImageResource(plan.badgeResId);
        // Attaching the page is this adapter's job; destroyItem undoes it with removeView on the
        // same returned view.
        container.addView(currentView);
        return currentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
