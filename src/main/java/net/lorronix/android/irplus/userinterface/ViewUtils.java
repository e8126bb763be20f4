/*
 * Static helpers for Android screens: they fill spinners, show snackbars and toasts, start voice
 * input and browser intents, set drag listeners, tint and round backgrounds, and draw icon-font
 * text into views, menus and bitmaps. Icon glyphs in the 0xF001–0xF7FE range are stored shifted up
 * by 0xF0000 into plane 15 by encodeIconText. containsMaterialIcon recognises them there, and
 * decodeIconText shifts them back just before display, while getIconTypeface picks the font from
 * the still-encoded text. The class keeps no state of its own; theme colours come from
 * ThemeManager and settings from SettingsStore on every call.
 */
package net.lorronix.android.irplus.userinterface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorronix.android.irplus.constants.AppFlavor;
import net.lorronix.android.irplus.settings.SettingsStore;
import net.lorronix.android.irplus.theme.ThemeManager;
import net.lorronix.android.irplus.util.LabelUtils;
import net.lorronix.android.irplus.userinterface.icons.IconDrawable;
import net.lorronix.android.irpluslan.R;

@SuppressWarnings("WeakerAccess")
public class ViewUtils {

    /**
     * Both the closed spinner view and each dropdown row go through setIconText. Encoded icon text
     * is therefore decoded and given the matching font wherever it appears. Because rows are
     * recycled through convertView, the typeface is set again on every call rather than once.
     */
    public static void setLocalizedSpinner(final Context pContext, Spinner pSpinner, Collection<String> pItems) {
        String[] array = pItems.toArray(new String[pItems.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(pContext, android.R.layout.simple_spinner_dropdown_item, array) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView txtv = (TextView) super.getDropDownView(position, convertView, parent);
                ViewUtils.setIconText(pContext, txtv.getText().toString(), txtv);
                return txtv;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView txtv = (TextView) super.getView(position, convertView, parent);
                ViewUtils.setIconText(pContext, txtv.getText().toString(), txtv);
                return txtv;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pSpinner.setAdapter(adapter);
    }

    /**
     * Plain text spinner with no icon handling; the collection is copied into an array in its
     * iteration order.
     */
    public static void setSpinnerStrings(Context pContext, Spinner pSpinner, Collection<String> pItems) {
        String[] array = pItems.toArray(new String[pItems.size()]);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(pContext, com.google.android.material.R.layout.support_simple_spinner_dropdown_item, array);
        adapter.setDropDownViewResource(com.google.android.material.R.layout.support_simple_spinner_dropdown_item);
        pSpinner.setAdapter(adapter);
    }

    /**
     * ArrayAdapter shows each KeyValue through its toString, so the list order and that string
     * decide what the user sees.
     */
    public static void setSpinnerItems(Context pContext, Spinner pSpinner, List<KeyValue> pItems) {
        ArrayAdapter<KeyValue> adapter = new ArrayAdapter<KeyValue>(pContext, com.google.android.material.R.layout.support_simple_spinner_dropdown_item, pItems);
        adapter.setDropDownViewResource(com.google.android.material.R.layout.support_simple_spinner_dropdown_item);
        pSpinner.setAdapter(adapter);
    }

    /**
     * The point must be in screen coordinates, such as MotionEvent raw coordinates. The view's
     * drawing rect is local, so it is shifted by the view's on-screen position before the
     * containment test; fractional coordinates are truncated.
     */
    public static boolean isPointInView(View pView, float pX, float pY) {
        Rect viewFrame = new Rect();
        int[] screenLocation = new int[2];
        pView.getDrawingRect(viewFrame);
        pView.getLocationOnScreen(screenLocation);
        viewFrame.offset(screenLocation[0], screenLocation[1]);
        return viewFrame.contains((int) pX, (int) pY);
    }

    /**
     * The language extra may be null when no language is stored. The result comes back with
     * AppFlavor.REQUEST_VOICE_INPUT. Any failure, such as no recognizer being installed, is
     * swallowed and nothing is shown.
     */
    public static void startVoiceInput(Activity pActivity) {
        try {
            SettingsStore appPrefs = SettingsStore.getInstance(pActivity);
            String appLocale = (String) appPrefs.getValue("LANGUAGE_SETTING", null);
            Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, appLocale);
            speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    pActivity.getResources().getString(R.string.voice_speak_command));
            pActivity.startActivityForResult(speechIntent, AppFlavor.REQUEST_VOICE_INPUT);
        } catch (Exception ignored) {
        }
    }

    /**
     * pColorId is used as a colour value, not a resource id; setAlphaComponent works on its alpha
     * byte.
     */
    public static void applyBackgroundTint(AppCompatButton pView, int pColorId) {

        ColorStateList colorState;

        // Before Lollipop the state list needs the pressed row ahead of the enabled row, because
        // ColorStateList takes the first row that matches. A pressed view is also enabled, so the
        // reverse order would never show the half-alpha (128 of 255) pressed colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int[][] states = new int[][]
                    {
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_enabled}
                    };

            int[] colors = new int[]
                    {
                            ColorUtils.setAlphaComponent(pColorId, 128),
                            pColorId,
                    };

            colorState = new ColorStateList(states, colors);
        } else {
            colorState = ColorStateList.valueOf(pColorId);
        }

        ViewCompat.setBackgroundTintList(pView, colorState);
    }

    /**
     * The 1-pixel stroke uses the fill colour, so the edge doesn't show as a separate border;
     * pRadius is in pixels.
     */
    public static void setRoundedBackground(View pView, int pColor, int pRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(pColor);
        drawable.setCornerRadius(pRadius);
        drawable.setStroke(1, pColor);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            pView.setBackgroundDrawable(drawable);
        } else {
            pView.setBackground(drawable);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void enableDrag(View pView, boolean pEnable) {
        // With pEnable false, the drag starts on the first touch-down and the touch is consumed.
        // Other touch actions return false so they still reach the view's normal handling.
        if (!pEnable) {
            pView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), v, 0);
                    return true;
                } else {
                    return false;
                }
            });
        }
        // With pEnable true, a long press starts the drag instead. The view itself is passed as
        // local state, so drop targets can read it from the drag event. Neither branch removes the
        // listener set by the other.
        if (pEnable) {
            pView.setOnLongClickListener(v -> {
                v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), v, 0);
                return true;
            });
        }
    }

    /**
     * Each item's id selects an icon code. codePointToIcon shifts the code down by 0xF0000, for
     * example 0xFF625 becomes U+F625, and the result is drawn as a 24-size IconDrawable in the
     * theme's action-bar colour.
     */
    public static void setMenuIcons(Context pContext, Menu pMenu) {
        int colorId = ThemeManager.getInstance().getCurrentTheme().actionBarIconColor;
        Typeface iconFont = ResourcesCompat.getFont(pContext, R.font.materialdesignicons);
        for (int i = 0; i < pMenu.size(); i++) {
            MenuItem item = pMenu.getItem(i);
            int iconcode = 0;
            if (pMenu.getItem(i).getItemId() == R.id.action_bar_help) {
                iconcode = 0xFF625;
            }
            if (pMenu.getItem(i).getItemId() == R.id.action_bar_ok) {
                iconcode = 0xFF5E1;
            }
            if (pMenu.getItem(i).getItemId() == R.id.action_bar_edit) {
                iconcode = 0xFF3EB;
            }
            if (pMenu.getItem(i).getItemId() == R.id.action_bar_dev) {
                iconcode = 0xFF22E;
            }
            if (pMenu.getItem(i).getItemId() == R.id.action_bar_add) {
                iconcode = 0xFF419;
            }
            IconDrawable icon = new IconDrawable(pContext, codePointToIcon(iconcode), iconFont);
            icon.setIconColor(colorId);
            icon.setIconSize(24);
            item.setIcon(icon);
        }

    }

    public static void setIconText(Context context, String text, TextView view) {
        setIconTextStyled(context, text, view, Typeface.NORMAL);
    }

    /**
     * The typeface is chosen from the raw text before decoding, because the material-icon check
     * looks for the plane-15 form. style is passed to setTypeface together with that font.
     */
    public static void setIconTextStyled(Context context, String text, TextView view, int style) {
        view.setTypeface(getIconTypeface(context, text), style);
        if (containsMaterialIcon(text)) {
            view.setText(decodeIconText(text));
        } else {
            view.setText(text);
        }
    }

    public static void showSnackbar(Activity pActivity, String pText) {
        showSnackbarWithDuration(pActivity, pText, Snackbar.LENGTH_SHORT);
    }

    public static void showSnackbarWithDuration(Activity pActivity, String pText, int pDuration) {
        Snackbar.make(pActivity.findViewById(android.R.id.content), pText, pDuration).show();
    }

    public static void showSnackbarOnView(View pView, String pText) {
        Snackbar.make(pView, pText, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The text is shown centred in the FontAwesome font, so icon characters in pText render as
     * glyphs; the snackbar attaches to the activity's content view.
     */
    public static void showIconSnackbar(Activity pActivity, String pText) {
        Snackbar snack = Snackbar.make(pActivity.findViewById(android.R.id.content), pText, Snackbar.LENGTH_SHORT);
        View view = snack.getView();
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTypeface(ResourcesCompat.getFont(pActivity, R.font.fontawesome));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        snack.show();
    }

    public static void showIconToast(Context pContext, String pText) {
        // Any exception while building or styling the toast is swallowed, and then no toast is
        // shown at all.
        try {
            Toast t = Toast.makeText(pContext, pText, Toast.LENGTH_SHORT);
            TextView v = t.getView().findViewById(android.R.id.message);
            v.setGravity(Gravity.CENTER);
            v.setTypeface(ResourcesCompat.getFont(pContext, R.font.fontawesome));
            t.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Where the platform gives the toast no view of its own (Android 11 and later), the text
     * keeps the system's gravity.
     */
    public static void showToast(Context pContext, String pText) {
        try {
            Toast t = Toast.makeText(pContext, pText, Toast.LENGTH_SHORT);
            if (t.getView() != null) {
                TextView v = t.getView().findViewById(android.R.id.message);
                v.setGravity(Gravity.CENTER);
            }
            t.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * If starting the ACTION_VIEW intent throws, for instance when no app handles the URI, a toast
     * with the error_no_browser text is shown instead.
     */
    public static void openUrl(final Context pContext, String pUrl) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(pUrl));
            pContext.startActivity(i);
        } catch (Exception ignored) {
            ViewUtils.showToast(pContext, pContext.getResources().getString(R.string.error_no_browser));
        }
    }

    public static void setUrlClickListener(View pView, final String pUrl) {
        pView.setOnClickListener((v) -> ViewUtils.openUrl(v.getContext(), pUrl));
    }

    /**
     * Only GONE and VISIBLE swap; an INVISIBLE view is left as it is.
     */
    public static void toggleVisibility(View pView) {
        if (pView.getVisibility() == View.GONE) {
            pView.setVisibility(View.VISIBLE);
        } else if (pView.getVisibility() == View.VISIBLE) {
            pView.setVisibility(View.GONE);
        }
    }

    /**
     * Size depends on the char count: 1–2 chars give 25, 3–6 give 18, and empty, null or 7 or more
     * give 12. A surrogate-pair icon counts as 2 chars, so one encoded icon gets 25.
     */
    public static float getIconTextSize(String pString) {
        if (pString == null || pString.length() == 0) {
            return 12f;
        }
        if (pString.length() == 1 || pString.length() == 2) {
            return 25f;
        } else if (pString.length() > 2 && pString.length() < 7) {
            return 18f;
        }
        return 12f;
    }

    /**
     * Only single BMP chars from 0xF000 to 0xF2B2 count. Surrogate halves are skipped, so plane-15
     * material icons never match here.
     */
    static boolean containsFontAwesomeChar(String pString) {
        if (pString == null || pString.isEmpty()) {
            return false;
        }
        char[] chars = pString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isHighSurrogate(chars[i])
                    || Character.isLowSurrogate(chars[i])) {
                // skip surrogates
                continue;
            }
            int c = Character.codePointAt(chars, i);
            if (c >= 0xF000 && c <= 0xF2B2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the plane-15 form made by encodeIconText. For example, U+F625 encoded as U+FF625 is
     * inside 0xFF001–0xFF7FE and matches. The check runs from each high surrogate together with
     * the char after it.
     */
    public static boolean containsMaterialIcon(String pString) {
        if (pString == null || pString.isEmpty()) {
            return false;
        }
        char[] chars = pString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isHighSurrogate(chars[i])) {
                int c = Character.toCodePoint(chars[i], chars[i + 1]);
                if (c >= 0xFF001 && c <= 0xFF7FE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the string by code point and shifts anything at or above 0xFF000 down by 0xF0000. For
     * example, U+FF5E1 becomes U+F5E1, and every other code point is copied unchanged.
     */
    public static String decodeIconText(String pString) {
        StringBuilder sb = new StringBuilder();
        int pos = 0, end = pString.length();
        while (pos < end) {
            int c = Character.codePointAt(pString, pos);
            if (c >= 0xFF000) {
                sb.append(codePointToIcon(c));
            } else {
                sb.append(Character.toChars(c));
            }
            pos += Character.charCount(c);
        }
        return sb.toString();
    }

    /**
     * Inverse of decodeIconText for 0xF001–0xF7FE. For example, U+F3EB becomes U+FF3EB, a
     * surrogate pair that containsMaterialIcon then detects. Chars outside that range are copied
     * unchanged.
     */
    public static String encodeIconText(String pString) {
        StringBuilder sb = new StringBuilder();
        int pos = 0, end = pString.length();
        while (pos < end) {
            int c = Character.codePointAt(pString, pos);
            if (c >= 0xF001 && c <= 0xF7FE) {
                sb.append(iconToCodePoint(c));
            } else {
                sb.append(Character.toChars(c));
            }
            pos += Character.charCount(c);
        }
        return sb.toString();
    }

    /**
     * show() runs before setContentView so the custom layout replaces the one ProgressDialog
     * installs while it is first shown. A BadTokenException, raised when the window can't be
     * attached, is swallowed and the dialog is still configured and returned.
     */
    public static ProgressDialog createProgressDialog(Context pContext) {
        ProgressDialog result = new ProgressDialog(pContext);
        try {
            result.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
        // With a transparent window background only progress_dlg_notext is visible;
        // setCancelable(false) stops back presses from dismissing it.
        result.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        result.setCancelable(false);
        result.setContentView(R.layout.progress_dlg_notext);


        return result;
    }

    /**
     * Draws a background shape and centred icon or label text into a new ARGB_4444 bitmap of width
     * × height pixels.
     */
    public static Bitmap createIconBitmap(Context pContext, int width, int height, String text, int alpha, boolean renderCircle,
                                          int bgColor, int fgColor) {

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        Canvas c = new Canvas(result);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setSubpixelText(true);
        p.setTypeface(getIconTypeface(pContext, text));
        p.setStyle(Paint.Style.FILL);
        // Integer division gives the text size, so an 80-pixel height yields 26.
        p.setTextSize(height / 3);
        p.setTextAlign(Paint.Align.CENTER);
        // Only the RGB of bgColor is used; its alpha is replaced by the alpha argument.
        p.setColor(Color.argb(alpha, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));

        if (renderCircle) {
            // The circle's radius is height / 2 around the centre, so it fills the height; the
            // rectangle is inset 5 pixels on every side instead.
            c.drawCircle(width / 2, height / 2, height / 2, p);
        } else {
            c.drawRect(5, 5, width - 5, height - 5, p);

        }

        p.setColor(fgColor);
        int xPos = (c.getWidth() / 2);
        // ascent is negative, so this shifts the baseline down to centre the glyphs vertically.
        // For example, with ascent −24 and descent 6 on an 80-pixel canvas, yPos = 40 − (−18 / 2)
        // = 49.
        int yPos = (int) ((c.getHeight() / 2) - ((p.descent() + p.ascent()) / 2));
        // In circle mode the text goes through LabelUtils.shortenLabel with 5 first, then it is
        // decoded so encoded icons draw as glyphs.
        c.drawText(decodeIconText(renderCircle ? LabelUtils.shortenLabel(text, 5) : text), xPos, yPos, p);

        return result;
    }

    /**
     * FontAwesome is checked first, so text holding both kinds of icon gets the FontAwesome font.
     * Text with neither, and empty or null text, gets the default typeface of a fresh TextView.
     */
    private static Typeface getIconTypeface(Context context, String text) {

        if (text == null || text.isEmpty()) {
            return (new TextView(context)).getTypeface();
        }

        if (ViewUtils.containsFontAwesomeChar(text)) {
            return ResourcesCompat.getFont(context, R.font.fontawesome);
        } else if (ViewUtils.containsMaterialIcon(text)) {
            return ResourcesCompat.getFont(context, R.font.materialdesignicons);
        }

        return (new TextView(context)).getTypeface();
    }

    /**
     * The bitmap is 120 × 80 dp converted to pixels, for example 240 × 160 at density 2.
     */
    public static Bitmap createDefaultIconBitmap(Context pContext, String text, int alpha, boolean renderCircle, int backgroundColor,
                                                 int foregroundColorId) {
        return createIconBitmap(pContext, ViewUtils.dpToPx(120), ViewUtils.dpToPx(80), text, alpha, renderCircle,
                backgroundColor, foregroundColorId);
    }

    public static void setButtonImage(Activity pActivity, Button pButton, String pImageData, int pHeight) {

        String imgDataString = pImageData;

        // A PNG or JPEG data-URI prefix is removed so only the Base64 payload is decoded; other
        // strings are decoded as given.
        if (imgDataString.startsWith("data:image/png;base64,")) {
            imgDataString = imgDataString.replace("data:image/png;base64,", "");
        }
        if (imgDataString.startsWith("data:image/jpeg;base64,")) {
            imgDataString = imgDataString.replace("data:image/jpeg;base64,", "");
        }
        byte[] decodedString = Base64.decode(imgDataString, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        int img_width = decodedByte.getWidth();
        int img_height = decodedByte.getHeight();
        // The width/height ratio keeps the aspect when scaling. For example, a 200 × 100 image
        // with pHeight 40 at density 2 gives a target height of 80 and becomes 160 × 80.
        float ratio = (float) img_width / img_height;

        int targetHeight = ViewUtils.dpToPx(pHeight);
        Resources res = pActivity.getResources();

        decodedByte = Bitmap.createScaledBitmap(decodedByte, (int) (targetHeight * ratio), targetHeight, true);

        // The scaled image becomes the button's top compound drawable at its intrinsic size.
        pButton.setCompoundDrawablesWithIntrinsicBounds(null,
                new BitmapDrawable(res, decodedByte), null, null);
    }

    /**
     * A non-group view returns a list with just itself; a group returns itself, then each child's
     * subtree in order.
     */
    public static ArrayList<View> getAllViews(View pView) {
        if (!(pView instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(pView);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<>();
        result.add(pView);

        ViewGroup viewGroup = (ViewGroup) pView;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            result.addAll(getAllViews(child));
        }
        return result;
    }

    public static CheckBox findCheckBox(Activity pActivity, int pResId) {
        return pActivity.findViewById(pResId);
    }

    public static float pxToDp(float px) {
        // Divides by densityDpi / 160, for example 300 px at 480 dpi gives 100 dp. The system
        // display metrics are used, not the context's.
        return px / ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static EditText findEditText(Activity pActivity, int pResId) {
        return pActivity.findViewById(pResId);
    }

    /**
     * Shifts an encoded code point down by 0xF0000, for example 0xFF419 gives U+F419;
     * iconToCodePoint is the inverse.
     */
    public static String codePointToIcon(int pValue) {
        return new String(Character.toChars(pValue - 0xF0000));
    }

    /**
     * Multiplies by the system density and rounds half up. For example, 10 dp at density 2.625
     * gives 26.25 + 0.5, which truncates to 26.
     */
    public static int dpToPx(int pDpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pDpValue * scale + 0.5f);
    }

    public static String iconToCodePoint(int pValue) {
        return new String(Character.toChars(0xF0000 + pValue));
    }

    public static SeekBar findSeekBar(Activity pActivity, int pResId) {
        return pActivity.findViewById(pResId);
    }

    /**
     * The result is cast to whatever T the caller expects, so a wrong type surfaces as a
     * ClassCastException at the call site.
     */
    public static <T extends View> T findActivityView(Activity pActivity, int pResId) {
        return pActivity.findViewById(pResId);
    }

    public static <T extends View> T findChildView(View pView, int pResId) {
        return pView.findViewById(pResId);
    }

    public static void setIcon(View pView, int pIconCode) {
        applyIconText(pView, codePointToIcon(pIconCode));
    }

    /**
     * A TextView, including a Button, gets the text, theme icon colour, size 24 sp and the
     * material font. An ImageButton gets an IconDrawable instead, and other views are left
     * unchanged.
     */
    public static void applyIconText(View pView, String pText) {
        Typeface iconFont = ResourcesCompat.getFont(pView.getContext(), R.font.materialdesignicons);
        int colorId = ThemeManager.getInstance().getCurrentTheme().iconColor;
        if (pView instanceof TextView) {
            TextView textView = (TextView) pView;
            textView.setText(pText);
            textView.setTextColor(colorId);
            textView.setTextSize(24);
            textView.setTypeface(iconFont);
        }
        if (pView instanceof ImageButton) {
            IconDrawable iconButton = new IconDrawable(pView.getContext(), pText, iconFont);
            iconButton.setIconSize(24);
            iconButton.setIconColor(colorId);
            ((ImageButton) pView).setImageDrawable(iconButton);
        }
    }

    /**
     * Only Buttons are changed; the icon goes on the left with 5 dp of padding before the label.
     */
    public static void setButtonIcon(View pView, int pIconCode) {
        int colorId = ThemeManager.getInstance().getCurrentTheme().iconColor;
        if (pView instanceof Button) {
            Button button = (Button) pView;

            IconDrawable iconButton = new IconDrawable(pView.getContext(), codePointToIcon(pIconCode),
                    ResourcesCompat.getFont(pView.getContext(), R.font.materialdesignicons));
            iconButton.setIconSize(24);
            iconButton.setIconColor(colorId);

            button.setCompoundDrawablesWithIntrinsicBounds(iconButton, null, null, null);
            button.setCompoundDrawablePadding(dpToPx(5));
        }
    }

    public static void setTransparentStatusBar(Activity pActivity) {
        // setStatusBarColor takes effect only with system-bar backgrounds enabled and the
        // translucent-status flag cleared, so both flags are set first. Before Lollipop nothing
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = pActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ThemeManager.getInstance().getCurrentTheme().statusBarColor);
        }
    }

    /**
     * Window-level settings, applied before the activity's content is built: the status bar
     * colour and, with FULLSCREEN_MODE on, a window without the status bar.
     */
    public static void initActivity(Activity pActivity) {
        setTransparentStatusBar(pActivity);
        // The stored value is cast to Boolean, so FULLSCREEN_MODE must be kept as a Boolean; it
        // defaults to false when absent.
        if ((Boolean) SettingsStore.getInstance(pActivity).getValue("FULLSCREEN_MODE", false)) {
            pActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean hasText(String pText) {
        return pText != null && !pText.isEmpty();
    }

}
