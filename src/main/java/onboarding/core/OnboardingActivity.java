/*
 * Base activity that puts onboarding pages into one shared page layout. Subclasses call setPages,
 * which shows page 0, choose dark or light with setDarkButtonsLayout before prepareButtons, which
 * styles both buttons and wires them, and implement onFinishButtonPressed. showPage copies a
 * page's colour resources, image, texts and pixel text sizes into the views, then swaps next and
 * finish on the last page. The views are found in onCreate, so these calls must come after
 * super.onCreate.
 */
package onboarding.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.drarenor.traveller.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows onboarding pages one at a time over a flowing gradient. The next button moves on; the
 * finish button, shown on the last page, calls onFinishButtonPressed.
 */
public abstract class OnboardingActivity extends AppCompatActivity {
    /**
     * Starts empty; setPages replaces it with the caller's list, which is kept rather than copied.
     */
    private List<OnboardingPage> pages = new ArrayList<>();
    /**
     * Index of the page on screen; each press of next shows the page after it.
     */
    private int currentPage;
    private boolean darkButtons;
    private LinearLayout pageView;
    private ImageView pageImage;
    private TextView pageTitle;
    private TextView pageDescription;
    private Button nextButton;
    private Button finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_activity);
        pageView = (LinearLayout) findViewById(R.id.onboardingPage);
        pageImage = (ImageView) findViewById(R.id.onboardingImage);
        pageTitle = (TextView) findViewById(R.id.onboardingTitle);
        pageDescription = (TextView) findViewById(R.id.onboardingDescription);
        nextButton = (Button) findViewById(R.id.onboardingNext);
        finishButton = (Button) findViewById(R.id.onboardingFinish);
    }

    public abstract void onFinishButtonPressed();

    public void setFinishButtonTitle(CharSequence title) {
        // finishButton is set in onCreate, so this must be called after that.
        finishButton.setText(title);
    }

    /**
     * Dark buttons have a dark background and white words; light ones the reverse. Applied by
     * prepareButtons.
     */
    public void setDarkButtonsLayout(boolean dark) {
        darkButtons = dark;
    }

    public void prepareButtons() {
        // Resolves the colour resource to an ARGB value for the tint.
        int background = ContextCompat.getColor(this,
                darkButtons ? R.color.onboarding_button_dark : R.color.onboarding_button_light);
        for (Button button : new Button[]{nextButton, finishButton}) {
            // A tint keeps the theme's pressed state of the button background.
            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(background));
            // White text on the dark background and black on the light one keep the text readable.
            button.setTextColor(darkButtons ? Color.WHITE : Color.BLACK);
        }
        // next is hidden on the last page, so the index never passes the end. With 3 pages, next
        // is pressed only at positions 0 and 1 and leads to 2 at most.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(currentPage + 1);
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishButtonPressed();
            }
        });
    }

    /**
     * An empty list makes showPage(0) throw IndexOutOfBoundsException.
     */
    public void setPages(List<OnboardingPage> pages) {
        this.pages = pages;
        showPage(0);
    }

    private void showPage(int position) {
        currentPage = position;
        OnboardingPage page = pages.get(position);
        // Page colours are colour resource ids; a raw ARGB value passed here would not resolve as
        // a resource.
        pageView.setBackgroundColor(ContextCompat.getColor(this, page.getBackgroundColor()));
        pageImage.setImageResource(page.getImageResId());
        pageTitle.setText(page.getTitle());
        pageTitle.setTextColor(ContextCompat.getColor(this, page.getTitleColor()));
        // Sizes are pixels, as toPixels gives them.
        pageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, page.getTitleTextSize());
        pageDescription.setText(page.getDescription());
        pageDescription.setTextColor(ContextCompat.getColor(this, page.getDescriptionColor()));
        pageDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, page.getDescriptionTextSize());
        // Once any page has been set, the page container stays visible.
        pageView.setVisibility(View.VISIBLE);
        // With 3 pages, position 2 hides next and shows finish, and positions 0 and 1 do the
        // reverse; with one page, finish appears at once.
        boolean isLast = position == pages.size() - 1;
        nextButton.setVisibility(isLast ? View.GONE : View.VISIBLE);
        finishButton.setVisibility(isLast ? View.VISIBLE : View.GONE);
    }

    /**
     * Converts density-independent pixels to pixels of the context's display.
     */
    public float toPixels(int dp, Context context) {
        // For example, 24 dp at density 2.0 gives 48.0 px, a value that showPage can apply as a
        // pixel size.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
