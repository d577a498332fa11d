/*
 * Shows an upsell dialog for a locked feature, offering the upgrade screen, an optional rewarded
 * video or trial that unlocks it, and a not-now link. Callers set the public fields and the image,
 * trial and rewarded-video options first, then call show with the unlock action; show reads them
 * once while building the view, so later changes need another show. onUnlock runs on a successful
 * video, a trial tap or a fallback tap; cancelling runs cancelAction, and every dismissal disposes
 * any video controller and dispatches dismissEvent.
 */
package yo.host.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import rs.lib.mp.Config;
import rs.lib.signal.Signal;
import shared.lib.util.ArrayUtils;

import rs.lib.mp.color.ColorUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.Localization;

import yo.app.R;
import yo.app.view.ads.InterstitialOwner;
import yo.app.view.ads.RewardedVideoOwner;
import yo.app.view.ads.RewardedVideoWithFallbackController;

public class PaidFeatureDialog {
    public String fullVersionDescription;
    /**
     * When true the reward box is shown and the app-name box hidden; when false the reverse.
     */
    public boolean showReward = true;
    public String rewardText;
    public String addButtonText;
    public String notNowText;
    public Runnable cancelAction;
    public boolean showDismiss;
    public boolean showNotNow = true;
    public Signal dismissEvent;
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (rewardedVideo != null) {
				rewardedVideo.dispose();
				rewardedVideo = null;
			}
			// Fires on every dismissal, including after an unlock or a cancel, so listeners cannot
			// tell from it whether the feature was unlocked.
			dismissEvent.dispatch(null);
		}
	};
	private String title;
    private String summary;
    private final Activity activity;
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Read at cancel time, so cancelAction can be set or replaced after show; null means
            // nothing runs.
            Runnable action = cancelAction;
            if (action != null) {
                action.run();
            }
        }
    };
    private Runnable onUnlock;
    private int imageResId;
    private String imageFolder;
    private String languages;
    private int openMode;
    private Dialog dialog;
    private RewardedVideoWithFallbackController rewardedVideo;
    private int trialDaysLeft;

    public PaidFeatureDialog(Activity activity, String title, String summary, int openMode) {
        this.showDismiss = true;
        this.addButtonText = Localization.translate("Get Full Version");
        this.showNotNow = true;
        this.dismissEvent = new Signal<>();
        // -1 means no local image: the image view stays hidden and gets no click handler.
        this.imageResId = -1;
        this.activity = activity;
        this.title = title;
        this.summary = summary;
        this.openMode = openMode;
    }

    /**
     * Starts upgrade
     */
    private void onAddClick(View view) {
        // Opens the upgrade screen while the dialog stays open.
        IntentUtils.startUpgrade(this.activity, this.openMode);
    }

    private void onImageClick(View view) {
        IntentUtils.startUpgrade(this.activity, this.openMode);
    }

    private void onWatchVideoClick(boolean rvShown, Dialog dialog, View target) {
        // rvShown was fixed in show: true only if initRewardedVideo ran before show.
        if (rvShown) {
            showVideo();
        } else {
            // Without a video controller the button is labelled Try and unlocks at once.
            onUnlock.run();
            dialog.dismiss();
        }
    }

    private void onRewardFinished(Event e) {
        // onFinish dispatches a FinishEvent whose success flag decides whether the feature
        // unlocks.
        this.onVideoFinished(((RewardedVideoWithFallbackController.FinishEvent) e).success);
    }

    private void onVideoFinished(boolean success) {
        if (success) {
            onUnlock.run();
        }
        // Disposing and clearing the field before dismissing keeps the dismiss listener from
        // disposing the controller a second time.
        rewardedVideo.dispose();
        rewardedVideo = null;
        dialog.dismiss();
    }

    private void showVideo() {
        rewardedVideo.show();
    }

    public void initRewardedVideo(RewardedVideoOwner rewardedVideoOwner, InterstitialOwner interstitialOwner) {
        // Must run before show; a controller created after show is not wired to the already-built
        // button.
        this.rewardedVideo = new RewardedVideoWithFallbackController(this.activity, rewardedVideoOwner, interstitialOwner);
        this.rewardedVideo.onFinish.add((EventListener<Event>) e -> this.onRewardFinished(e));
    }

    public void show(Runnable onUnlockRunnable) {
        this.onUnlock = onUnlockRunnable;
        String title = this.title;
        String summary = this.summary;
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View view = inflater.inflate(R.layout.paid_feature_dialog_layout, null);
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        view.findViewById(R.id.yowindow_box).setVisibility((this.showReward) ? View.GONE : View.VISIBLE);
        if (!this.showReward) {
            String appName = Localization.translate("YoWindow Weather");
            ((TextView) view.findViewById(R.id.app_name)).setText(appName);
        }
        TextView titleLabel = (TextView) view.findViewById(R.id.title);
        titleLabel.setVisibility(title != null ? View.VISIBLE : View.GONE);
        if (title != null) {
            titleLabel.setText(title);
        }
        TextView summaryLabel = (TextView) view.findViewById(R.id.summary);
        // Summary, like the image below, hides only on a phone in landscape; a tablet in landscape
        // still shows it.
        summaryLabel.setVisibility(summary != null && (isPortrait || !Config.isPhone) ? View.VISIBLE :
                View.GONE);
        if (summary != null) {
            summaryLabel.setText(summary);
        }
        String fullVersionDescription = this.fullVersionDescription;
        if (fullVersionDescription == null) {
            fullVersionDescription = Localization.translate("Remove limitations");
        }
        TextView fullVersionDescriptionLabel = (TextView) view.findViewById(R.id.full_version_description);
        fullVersionDescriptionLabel.setText(fullVersionDescription);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setView(view)
                .setCancelable(true);
        // The field keeps the dialog for onVideoFinished; the local is what the click lambdas
        // capture.
        Dialog dialog = this.dialog = builder.create();
        dialog.setOnDismissListener(this.dismissListener);
        dialog.setOnCancelListener(this.cancelListener);
        Button addButton = (Button) view.findViewById(R.id.add_button);
        addButton.setText(addButtonText);
        addButton.setOnClickListener(v -> onAddClick(v));
        ImageView image = (ImageView) view.findViewById(R.id.image);
        if (imageResId != -1) {
            image.setImageDrawable(activity.getResources().getDrawable(imageResId));
            image.setOnClickListener(v -> onImageClick(v));
        }
        image.setVisibility((imageResId != -1) ? (isPortrait || !Config.isPhone ? View.VISIBLE : View.GONE) : View.GONE);
        String language = Localization.getLanguage(Localization.getLocale());
        // A Ukrainian locale uses the Russian image set.
        if ("uk".equals(language)) language = "ru";
        String languageToken = null;
        if (languages != null) {
            // Example: languages "en,de" with a French locale gives token en, so
            // imageFolder/en.jpg is loaded; with German it loads de.jpg; a list holding neither en
            // nor the locale loads nothing.
            String[] languageList = languages.split(",");
            if (ArrayUtils.contains(languageList, language)) languageToken = language;
            if (languageToken == null) {
                if (ArrayUtils.contains(languageList, "en")) languageToken = "en";
            }
        }
        if (languageToken != null) {
            // The local resource serves as placeholder while the remote image loads.
            PicassoManager.loadImage(imageFolder + "/" + languageToken + ".jpg", imageResId, image);
        }
        // Any nonzero count, even a negative one, counts as a trial; 0 is the field's default.
        boolean isTrial = trialDaysLeft != 0;
        view.findViewById(R.id.trial_box).setVisibility((isTrial) ? View.VISIBLE : View.GONE);
        if (isTrial) {
            TextView trialDaysLeftLabel = (TextView) view.findViewById(R.id.trial_days_left_notice);
            String label;
            // On the last day the label gets a fixed background color and white text instead of
            // the count.
            if (trialDaysLeft == 1) {
                label = Localization.translate("Final day");
                trialDaysLeftLabel.setBackgroundColor(ColorUtils.toArgb(0xAF1900));
                trialDaysLeftLabel.setTextColor(Color.WHITE);
            } else {
                // For example 5 days reads as the translated prefix followed by 5.
                label = Localization.translate("Days left:") + " " + trialDaysLeft;
            }
            trialDaysLeftLabel.setText(label);
            Button tryButton = (Button) view.findViewById(R.id.try_button);
            tryButton.setText(Localization.translate("Try"));
            tryButton.setOnClickListener(v -> {
                onUnlock.run();
                dialog.dismiss();
            });
        }

        // reward video
        View rewardBox = view.findViewById(R.id.reward_box);
        rewardBox.setVisibility(this.showReward ? View.VISIBLE : View.GONE);
        if (showReward) {
            // A running trial hides the reward box even when showReward is true, so the trial Try
            // button replaces the video.
            if (isTrial) {
                rewardBox.setVisibility((isTrial) ? View.GONE : View.VISIBLE);
            } else {
                TextView watchRewardText = (TextView) view.findViewById(R.id.watch_reward_text);
                String watchText = rewardText;
                if (watchText == null) {
                    watchText = Localization.translate("Watch a short video to unlock the feature");
                }
                watchRewardText.setText(watchText);
                boolean rvShown = rewardedVideo != null;
                watchRewardText.setVisibility((rvShown) ? View.VISIBLE : View.GONE);
                Button watchRewardVideo = (Button) view.findViewById(R.id.watch_reward_video);
                watchRewardVideo.setText(Localization.translate((rvShown) ? "Watch video" : "Try"));
                watchRewardVideo.setOnClickListener(v -> onWatchVideoClick(rvShown, dialog, v));
            }
        }

        String notNowString = notNowText != null ? notNowText : Localization.translate("Not now");
        SpannableString content = new SpannableString(notNowString);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        TextView notNow = (TextView) view.findViewById(R.id.not_now);
        notNow.setVisibility(!showNotNow ? View.GONE : View.VISIBLE);
        notNow.setText(content);
        // cancel rather than dismiss, so cancelAction runs before the dismiss listener.
        notNow.setOnClickListener(v -> dialog.cancel());
        // Touching outside also cancels, taking the same cancelAction path.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void setImageResId(int value) {
        this.imageResId = value;
    }

    public void setImageFolderAndLanguages(String imageFolder, String languages) {
        this.imageFolder = imageFolder;
        this.languages = languages;
    }

    public void setTrialDaysLeft(int value) {
        this.trialDaysLeft = value;
    }

}
