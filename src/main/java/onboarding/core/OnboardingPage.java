/*
 * Mutable holder that OnboardingActivity.showPage reads when it shows a page. Title, description
 * and image are fixed in the constructor. Colours and sizes start at defaults and can be changed
 * through setters, and a change shows only the next time the page is shown.
 */
package onboarding.core;

/**
 * One onboarding page: title, description and image, with its colours (color resource ids) and
 * text sizes.
 */
public class OnboardingPage {
    private final String title;
    private final String description;
    private final int imageResId;
    /**
     * Colours are resource ids passed to ContextCompat.getColor, not ARGB values.
     */
    private int backgroundColor = android.R.color.transparent;
    private int titleColor = android.R.color.white;
    private int descriptionColor = android.R.color.white;
    /**
     * Both defaults are applied as raw pixels (COMPLEX_UNIT_PX), so they are not scaled for
     * density; use toPixels for scaled sizes, where 24 dp at density 2 gives 48.
     */
    private float titleTextSize = 24f;
    private float descriptionTextSize = 16f;

    public OnboardingPage(String title, String description, int imageResId) {
        this.title = title;
        this.description = description;
        this.imageResId = imageResId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getDescriptionColor() {
        return descriptionColor;
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public float getTitleTextSize() {
        return titleTextSize;
    }

    /**
     * Expects pixels, not sp or dp.
     */
    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public float getDescriptionTextSize() {
        return descriptionTextSize;
    }

    public void setDescriptionTextSize(float descriptionTextSize) {
        this.descriptionTextSize = descriptionTextSize;
    }
}
