/*
 * Shows or hides a banner ad in the activity's ad_linear_layout, all within the constructor. It
 * first forces the layout and its container visible and at least 50 dp tall, unless the layout was
 * earlier hidden and tagged. If any of those changes happened, or show is true, it builds an
 * AdView, picks its unit id from the app name and loads a request; otherwise it empties, hides and
 * tags the layout. destroy, pause and resume then drive the kept AdView.
 */
package net.lorronix.android.irplus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.lorronix.android.irplus.constants.AppFlavor;
import net.lorronix.android.irplus.crypto.AesDecryptor;
import net.lorronix.android.irplus.crypto.SecretStrings;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irpluslan.R;

public class AdBannerController {
    private AdView adView;

    /**
     * show asks for the banner, and visible records whether this constructor had to change the
     * layout; either one leads to loading an ad.
     */
    public AdBannerController(MainTabbedActivity activity, boolean show) {
        boolean visible = false;

        LinearLayout adLayout = activity.findViewById(R.id.ad_linear_layout);
        LinearLayout adLayoutCnt = activity.findViewById(R.id.ad_linear_layout_cnt);

        // The hidden state tag is stored under the layout's id key, and read back under it.
        if (adLayout.getVisibility() == View.GONE && adLayout.getTag(R.id.ad_linear_layout) == null) {
            adLayout.setVisibility(View.VISIBLE);
            visible = true;
        }

        if (adLayoutCnt.getVisibility() == View.GONE) {
            adLayoutCnt.setVisibility(View.VISIBLE);
            visible = true;
        }
        ViewGroup.LayoutParams params = adLayout.getLayoutParams();
        // pxToDp turns the stored pixel height into dp; a layout 40 dp high, for example, falls
        // under 47 and is set to 50 dp.
        double height = ViewUtils.pxToDp(params.height);

        if (height < 47) {
            params.height = ViewUtils.dpToPx(50);
            visible = true;
        }

        // The banner is hidden only when the caller passed false and none of the three checks
        // above changed anything; the tag set here makes later constructions skip the re-show at
        // the first check.
        if (!show && !visible) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
            adLayout.setTag(R.id.ad_linear_layout, "TAGGED");
        } else {
            AdRequest.Builder adRequest = new AdRequest.Builder();
            adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            AdRequest request = adRequest.build();
            adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            // The unit id is chosen by matching app_name against the three flavor names, and no
            // unit id is set for any other name. Each branch passes the reversed algorithm text
            // and a SecretStrings-decoded constant to AesDecryptor.decrypt and uses its result.
            String appName = activity.getResources().getString(R.string.app_name);
            if (appName.equals(AppFlavor.APP_NAME_INTEGRATED)) {
                StringBuffer algo = new StringBuffer("AES/ECB/PKCS5Padding");
                String algostring = algo.reverse().toString();
                String result = AesDecryptor.decrypt(algostring, SecretStrings.decode("QPa714LRLwZNViWILoHR0sM/PVILewKDM++YfpLo62U8jnZflwgwWVnU2srAVv38"));
                adView.setAdUnitId(result);
            }
            if (appName.equals(AppFlavor.APP_NAME_AUDIO)) {
                StringBuffer algo = new StringBuffer("AES/ECB/PKCS5Padding");
                String algostring = algo.reverse().toString();
                String result = AesDecryptor.decrypt(algostring, SecretStrings.decode("QPa600HPDzSQXrSUGhDQ2vq9iqPK63Rn1/djIXBUyr4FicfnCrWorzjDouAm8PdM"));
                adView.setAdUnitId(result);
            }
            if (appName.equals(AppFlavor.APP_NAME_NETWORK)) {
                StringBuffer algo = new StringBuffer("AES/ECB/PKCS5Padding");
                String algostring = algo.reverse().toString();
                String result = AesDecryptor.decrypt(algostring, SecretStrings.decode("QPa344TLQpMATxJSMaDQ8zdd2nCu1a+cuhsUB/6no0svV3+4OTG3yKRhWCO0KEdi"));
                adView.setAdUnitId(result);

            }
            adLayout.addView(adView);
            adView.loadAd(request);
        }
    }

    /**
     * destroy, pause and resume forward to the AdView and do nothing when the hidden branch ran
     * and adView stayed null.
     */
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (adView != null)
            adView.resume();
    }
}
