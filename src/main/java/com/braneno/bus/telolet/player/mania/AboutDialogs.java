package com.braneno.bus.telolet.player.mania;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {

    /**
     * The caller must show the returned dialog. The OK button has a null listener, so tapping it
     * only dismisses the dialog.
     */
    static AlertDialog createAboutDialog(Context context) {
        String displayName = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The same themed wrapper inflates the content and builds the dialog, so both use the
        // AboutDialog style.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        // Inflated with no parent because setView on the builder later makes the dialog the
        // container.
        View content = View.inflate(contextWrapper, R.layout.about_dialog, null);

        TextView version = (TextView) content.findViewById(R.id.app_version);
        if (version != null) {
            String versionName = getVersionName(context);
            String versionDesc = context.getString(R.string.about_dialog_app_version, versionName);
            // Html.fromHtml lets the format string carry markup around the inserted version name.
            version.setText(Html.fromHtml(versionDesc));
        }
        
        TextView developedBy = (TextView) content.findViewById(R.id.app_developer);
        if (developedBy != null){
            String developedByName = "<b>Sam Developer</b>";
            String developedByDesc = context.getString(R.string.about_dialog_developed_by, developedByName);
            // HTML rendering is required here because the inserted name is wrapped in bold tags.
            developedBy.setText(Html.fromHtml(developedByDesc));
            // Made visible explicitly, so the layout may hide this line by default.
            developedBy.setVisibility(View.VISIBLE);
        }

        TextView buildView = (TextView) content.findViewById(R.id.build_version);
        if (buildView != null) {
            String buildDesc = context.getString(R.string.about_dialog_build_version, "4.6.2/336");
            // Set as plain text with no HTML parsing, unlike the version and developer lines.
            buildView.setText(buildDesc);
        }

        TextView copyrightView = (TextView) content.findViewById(R.id.copyright);
        if (copyrightView != null) {
            String copyrightYear = "2016";
            String copyrightDesc = context.getString(R.string.about_dialog_copyright, copyrightYear);
            copyrightView.setText(copyrightDesc);
        }

        View aboutSeparatorView = content.findViewById(R.id.about_separator);
        if (aboutSeparatorView != null) {
            // Shown explicitly, so the separator may start hidden in the layout.
            aboutSeparatorView.setVisibility(View.VISIBLE);
        }

        // Hide Andromo
        View aboutAndromoView = content.findViewById(R.id.about_andromo);
        if (aboutAndromoView != null) {
            aboutAndromoView.setVisibility(View.GONE);
        }

        View andromoLogo = content.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }

        View andromoBanner = content.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(View.GONE);
        }

        TextView customText = (TextView) content.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }

        // Analytics
        AnalyticsTracker.getInstance();
        View analyticsNotice = content.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }
        // Build About dialog
        return new AlertDialog.Builder(contextWrapper).setTitle(displayName).setView(content)
                .setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Looks up this app's own package. If the package manager throws NameNotFoundException, the
     * exception is swallowed and the empty initial value is returned, so the version line shows a
     * blank name instead of failing.
     */
    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return versionName;
    }
}
