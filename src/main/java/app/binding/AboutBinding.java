/*
 * Holds direct references to the About screen's views so code can reach them without lookups.
 * Every view is handed in already found and is only stored here; the class observes no variables
 * and has no setters of its own. The five sections share one shape, a header with a label and an
 * icon above a content layout, so each section is reached through four matching fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * The About screen's views: a header (label and icon) and a content block for each of the
 * version, developer, disclaimer, privacy policy and terms sections.
 */
public abstract class AboutBinding extends ViewDataBinding {

    /**
     * Section icons, one per header: developer, disclaimer, privacy policy, terms and version.
     */
    public final ImageView imgDeveloper;
    public final ImageView imgDisclaimer;
    public final ImageView imgPrivacyPolicy;
    public final ImageView imgTermsCondition;
    public final ImageView imgVersion;
    /**
     * Section titles, in the same order as the icons above.
     */
    public final TextView lblDeveloper;
    public final TextView lblDisclaimer;
    public final TextView lblPrivacyPolicy;
    public final TextView lblTermsCondition;
    public final TextView lblVersion;
    /**
     * Each section has a content LinearLayout and a header RelativeLayout, declared in
     * content-then-header pairs.
     */
    public final LinearLayout loDeveloperContent;
    public final RelativeLayout loDeveloperHeader;
    public final LinearLayout loDisclaimerContent;
    public final RelativeLayout loDisclaimerHeader;
    public final LinearLayout loPrivacyPolicyContent;
    public final RelativeLayout loPrivacyPolicyHeader;
    public final LinearLayout loTermsConditionContent;
    public final RelativeLayout loTermsConditionHeader;
    public final LinearLayout loVersionContent;
    public final RelativeLayout loVersionHeader;
    /**
     * Views outside the five sections: a LinearLayout, the screen's ScrollView and two TextViews.
     */
    public final LinearLayout rplUpdate;
    public final ScrollView scrollView;
    public final TextView tvVerify;
    public final TextView tvVersion;

    public AboutBinding(Object component, View root, ImageView imgDeveloper, ImageView imgDisclaimer,
                        ImageView imgPrivacyPolicy, ImageView imgTermsCondition, ImageView imgVersion,
                        TextView lblDeveloper, TextView lblDisclaimer, TextView lblPrivacyPolicy,
                        TextView lblTermsCondition, TextView lblVersion, LinearLayout loDeveloperContent,
                        RelativeLayout loDeveloperHeader, LinearLayout loDisclaimerContent,
                        RelativeLayout loDisclaimerHeader, LinearLayout loPrivacyPolicyContent,
                        RelativeLayout loPrivacyPolicyHeader, LinearLayout loTermsConditionContent,
                        RelativeLayout loTermsConditionHeader, LinearLayout loVersionContent,
                        RelativeLayout loVersionHeader, LinearLayout rplUpdate, ScrollView scrollView,
                        TextView tvVerify, TextView tvVersion) {
        // The 0 tells ViewDataBinding that no observable variables are tracked, so no field change
        // ever triggers a rebind.
        super(component, root, 0);
        // Fields are assigned in the constructor's parameter order. A caller must pass the views
        // in exactly this order, because many share a type and a swap would still compile.
        this.imgDeveloper = imgDeveloper;
        this.imgDisclaimer = imgDisclaimer;
        this.imgPrivacyPolicy = imgPrivacyPolicy;
        this.imgTermsCondition = imgTermsCondition;
        this.imgVersion = imgVersion;
        this.lblDeveloper = lblDeveloper;
        this.lblDisclaimer = lblDisclaimer;
        this.lblPrivacyPolicy = lblPrivacyPolicy;
        this.lblTermsCondition = lblTermsCondition;
        this.lblVersion = lblVersion;
        this.loDeveloperContent = loDeveloperContent;
        this.loDeveloperHeader = loDeveloperHeader;
        this.loDisclaimerContent = loDisclaimerContent;
        this.loDisclaimerHeader = loDisclaimerHeader;
        this.loPrivacyPolicyContent = loPrivacyPolicyContent;
        this.loPrivacyPolicyHeader = loPrivacyPolicyHeader;
        this.loTermsConditionContent = loTermsConditionContent;
        this.loTermsConditionHeader = loTermsConditionHeader;
        this.loVersionContent = loVersionContent;
        this.loVersionHeader = loVersionHeader;
        this.rplUpdate = rplUpdate;
        this.scrollView = scrollView;
        this.tvVerify = tvVerify;
        this.tvVersion = tvVersion;
    }
}
