/*
 * Shows a settings dialog that offers logo options and a processing-speed choice, or, when built
 * by newRemoveLogoInstance, the speed choice alone. onCreateView inflates the layout and hands it
 * to setupViews, which wires every control from the fragment arguments. The speed radio group is
 * read from and written back to the PreferenceVideoSelectedSpeed preference. A non-empty templates
 * argument enables saving the current templates as a named entry in LogoTemplateStore. The
 * template and prefab lists open as child fragments, and every pick goes to the host activity,
 * which onAttach requires to implement IMediaSettings and onDetach releases.
 */
package com.briderio.addremovewatermark.dialogs.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.WATERMARKManagerApplication;
import com.briderio.addremovewatermark.adapter.dbadapters.LogoTemplateStore;
import com.briderio.addremovewatermark.controls.LogoTemplatesFragment;
import com.briderio.addremovewatermark.controls.PrefabLogoFragment;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.LOGOSTemplates;
import com.briderio.addremovewatermark.model.Template;
import com.briderio.addremovewatermark.model.interfaces.IMediaSettings;
import com.briderio.addremovewatermark.adapter.PrefabLogoAdapter;
import com.briderio.addremovewatermark.adapter.TemplateAdapter;
import com.briderio.addremovewatermark.utilities.ObjectCodec;
import com.briderio.addremovewatermark.utilities.AppUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Dialog whose whole state lives in its arguments, the preference store and its child fragments,
 * so the system can rebuild it after recreation.
 */
public class VideoSettingsDialog extends DialogFragment {
    /**
     * Host activity set in onAttach and cleared in onDetach; every callback below checks it for
     * null before use.
     */
    private IMediaSettings mediaSettingsListener;

    /**
     * Canvas size and templates are kept only so the save-template flow can build a stored
     * template from them; MediaType decides whether the speed section is shown.
     */
    public static VideoSettingsDialog newInstance(int mediaType, ArrayList<Template> templates, int canvasWidth, int canvasHeight)
    {
        VideoSettingsDialog fragment = new VideoSettingsDialog();
        Bundle args = new Bundle();
        args.putInt("CanvasWidth", canvasWidth);
        args.putInt("CanvasHeight", canvasHeight);
        args.putInt("MediaType", mediaType);
        args.putSerializable("templates", templates);
        fragment.setArguments(args);
        return  fragment;
    }
    /**
     * Only the remove flag is set, so MediaType is absent and the done button's default of 70
     * makes this dialog save the speed too.
     */
    public static VideoSettingsDialog newRemoveLogoInstance(boolean removeLogosSettings)
    {
        VideoSettingsDialog fragment = new VideoSettingsDialog();
        Bundle args = new Bundle();
        args.putBoolean("removeLOGOSettings", removeLogosSettings);
        fragment.setArguments(args);
        return  fragment;
    }
    /**
     * Wires cancel and done, then either the logo sections or, in remove mode, their hiding, and
     * finally the speed section.
     */
    private void setupViews(View view)
    {
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The speed is saved only when MediaType is 70 or missing; any other media type
                // just closes the dialog.
                if(getArguments() != null && getArguments().getInt("MediaType",70) == 70)
                {
                    // The first checked button wins, and if none is checked the stored value is
                    // left unchanged; the codes written here (618, 622, 619, 620, 621) are the
                    // same ones read back further down.
                    if(((RadioButton) view.getRootView().findViewById(R.id.rb_default_speed)).isChecked())
                    {
                        AppUtilities.putPreference("PreferenceVideoSelectedSpeed",Integer.valueOf(618));
                    }
                    else if(((RadioButton) view.getRootView().findViewById(R.id.rb_ultrafast_speed)).isChecked())
                    {
                        AppUtilities.putPreference("PreferenceVideoSelectedSpeed",Integer.valueOf(622));
                    }
                    else if(((RadioButton) view.getRootView().findViewById(R.id.rb_fast_speed)).isChecked())
                    {
                        AppUtilities.putPreference("PreferenceVideoSelectedSpeed",Integer.valueOf(619));
                    }
                    else if(((RadioButton) view.getRootView().findViewById(R.id.rb_slow_speed)).isChecked())
                    {
                        AppUtilities.putPreference("PreferenceVideoSelectedSpeed",Integer.valueOf(620));
                    }
                    else if(((RadioButton) view.getRootView().findViewById(R.id.rb_super_slow_speed)).isChecked())
                    {
                        AppUtilities.putPreference("PreferenceVideoSelectedSpeed",Integer.valueOf(621));
                    }
                }
                dismiss();
            }
        });
        // The flag counts only when present and true, and newInstance never sets it, so that
        // dialog always shows the logo options.
        boolean removeLogosSettings = (getArguments() != null && getArguments().containsKey("removeLOGOSettings") && getArguments().getBoolean("removeLOGOSettings",true));
        if (!removeLogosSettings) {
            // The store is initialised before getInstance is used for hasTemplates and later for
            // name checks and saving.
            LogoTemplateStore.init(getActivity());
            // Without stored templates the button is hidden and never gets a click listener.
            if (LogoTemplateStore.getInstance().hasTemplates()) {
                view.findViewById(R.id.btn_my_templates).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentManager fragmentManager = getChildFragmentManager();
                        // The tag check keeps repeated taps from rebuilding the list; replace
                        // swaps out whatever the container already holds.
                        if (fragmentManager.findFragmentByTag(LogoTemplatesFragment.class.getName()) == null) {
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.fl_my_templates, LogoTemplatesFragment.newInstance(new TemplateAdapter.OnTemplateClickListener() {
                                @Override
                                public void onTemplateClick(LOGOSTemplates template) {
                                    // A picked template goes to the host and the dialog closes;
                                    // long clicks are ignored.
                                    if (mediaSettingsListener != null) {
                                        mediaSettingsListener.onLogoTemplateSelected(template);
                                    }
                                    dismiss();
                                }

                                @Override
                                public void onTemplateLongClick(LOGOSTemplates template) {

                                }
                            }), LogoTemplatesFragment.class.getName());
                            fragmentTransaction.commit();
                        }
                    }
                });
            } else
                view.findViewById(R.id.btn_my_templates).setVisibility(View.GONE);

            view.findViewById(R.id.btn_prefab_logos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FragmentManager fragmentManager = getChildFragmentManager();
                    if (fragmentManager.findFragmentByTag(PrefabLogoFragment.class.getName()) == null) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        fragmentTransaction.replace(R.id.fl_prefab_logos, PrefabLogoFragment.newInstance(new PrefabLogoAdapter.OnPrefabClickListener() {
                            @Override
                            public void onPrefabClick(GalleryContentModel model) {
                                // Without a listener a tap does nothing. For a title such as
                                // "star" the logo is used from logosDir/star.png and, if that file
                                // is missing, copied there from the asset prefab_logos/star.png
                                // first. If the logos directory does not exist, nothing happens.
                                if (mediaSettingsListener != null) {
                                    String logosDir = AppUtilities.getLogosDirectory(getActivity());
                                    if (new File(logosDir).exists()) {
                                        File outputFile = new File(logosDir, model.Title + ".png");
                                        // ContentPath is set before the exists check, so the
                                        // listener receives the on-disk path whether the file was
                                        // copied now or earlier.
                                        model.ContentPath = outputFile.getAbsolutePath();
                                        if (outputFile.exists()) {
                                            mediaSettingsListener.onPrefabLogoSelected(model);
                                            dismiss();
                                        } else {
                                            InputStream inputStream = null;
                                            FileOutputStream outputStream = null;
                                            try {
                                                inputStream = getActivity().getAssets().open("prefab_logos/" + model.Title + ".png");
                                                outputStream = new FileOutputStream(outputFile);
                                                // Copies in 1024-byte chunks until read returns -1
                                                // at the end of the asset.
                                                byte[] buffer = new byte[1024];
                                                int bytesRead;
                                                while ((bytesRead = inputStream.read(buffer)) != -1) {
                                                    outputStream.write(buffer, 0, bytesRead);
                                                }
                                                // The listener runs only after the whole asset has
                                                // been written, so a failed copy never reaches it.
                                                mediaSettingsListener.onPrefabLogoSelected(model);
                                                dismiss();
                                            } catch (Exception e) {
                                                // On failure the listener is not called, the
                                                // partial copy is dropped and the dialog stays open.
                                                e.printStackTrace();
                                                outputFile.delete();
                                            } finally {
                                                // Both streams are closed in finally whatever
                                                // happened, and a failure while closing is ignored.
                                                if (inputStream != null) {
                                                    try {
                                                        inputStream.close();
                                                    } catch (IOException e) {

                                                    }
                                                }
                                                if (outputStream != null) {
                                                    try {
                                                        outputStream.close();
                                                    } catch (IOException e) {

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }), PrefabLogoFragment.class.getName());
                        fragmentTransaction.commit();
                    }
                }
            });
            // Runs after the buttons are wired, because performClick rebuilds each restored list
            // through those listeners and so ties it to this dialog.
            reopenRestoredList(view.findViewById(R.id.btn_my_templates), LogoTemplatesFragment.class.getName());
            reopenRestoredList(view.findViewById(R.id.btn_prefab_logos), PrefabLogoFragment.class.getName());

            // The save-template button is shown only when a non-empty templates list was passed.
            boolean showSaveTemplate = false;
            ArrayList<Template> templates = null;
            if (getArguments() != null && getArguments().containsKey("templates"))
                templates = (ArrayList<Template>) getArguments().getSerializable("templates");
            if (templates != null && templates.size() > 0)
                showSaveTemplate = true;
            if (showSaveTemplate) {
                view.findViewById(R.id.btn_save_template).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_save_template).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reveals the name row, makes the keyboard's Done action trigger the same
                        // save as the final button, and scrolls the row into view.
                        view.getRootView().findViewById(R.id.ll_template_name).setVisibility(View.VISIBLE);
                        ((EditText) view.getRootView().findViewById(R.id.et_template_name)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                                // Every editor action is consumed because true is returned, but
                                // only Done triggers a save.
                                if (actionId == EditorInfo.IME_ACTION_DONE)
                                {
                                    if (getView() != null)
                                    {
                                        getView().findViewById(R.id.btn_save_template_final).performClick();
                                    }
                                }
                                return true;
                            }
                        });
                        // Posted so the scroll runs after the current pass, once the newly visible
                        // row has been laid out.
                        view.getRootView().findViewById(R.id.sv_main).post(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null)
                                    ((ScrollView) getView().findViewById(R.id.sv_main)).fullScroll(View.FOCUS_DOWN);
                            }
                        });
                        view.getRootView().findViewById(R.id.ll_template_name).findViewById(R.id.btn_save_template_final).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A name that is blank after trimming does nothing and leaves the
                                // row open.
                                String templateName = ((EditText) view.getRootView().findViewById(R.id.et_template_name)).getText().toString().trim();
                                if (templateName.length() > 0) {
                                    String finalTemplateName = templateName;
                                    int duplicateNumber = 1;
                                    // The suffix is always added to the base name, so with "Logo"
                                    // and "Logo_1" already stored the new template becomes
                                    // "Logo_2".
                                    while (LogoTemplateStore.getInstance().existsByName(finalTemplateName)) {
                                        finalTemplateName = templateName + "_" + duplicateNumber;
                                        duplicateNumber++;
                                    }

                                    // The templates are taken again from the arguments, encoded
                                    // through ObjectCodec and stored together with the canvas size
                                    // they were laid out on.
                                    ArrayList<Template> templates = (ArrayList<Template>) getArguments().getSerializable("templates");
                                    LOGOSTemplates logosTemplates = new LOGOSTemplates();
                                    logosTemplates.Name = finalTemplateName;
                                    logosTemplates.CanvasHeight = getArguments().getInt("CanvasHeight");
                                    logosTemplates.CanvasWidth = getArguments().getInt("CanvasWidth");

                                    // If encoding or adding throws an IOException, the toast and
                                    // dismiss are skipped and the dialog stays open with the name
                                    // still entered.
                                    try {
                                        logosTemplates.Templates = ObjectCodec.encodeObject(templates);
                                        LogoTemplateStore.getInstance().add(logosTemplates);
                                        WATERMARKManagerApplication.getInstance().showToast(String.format(getString(R.string.template_save_success_message), finalTemplateName), Constants.ToastTypeInfo, Toast.LENGTH_LONG);
                                        dismiss();

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
        else
        {
            // Remove mode hides all four logo sections, leaving only the speed choice and the two
            // buttons.
            view.findViewById(R.id.ll_save_templates).setVisibility(View.GONE);
            view.findViewById(R.id.ll_template_name).setVisibility(View.GONE);
            view.findViewById(R.id.ll_prefeb_logo).setVisibility(View.GONE);
            view.findViewById(R.id.ll_my_templates).setVisibility(View.GONE);
        }
        // Outside remove mode the speed section needs MediaType exactly 70; otherwise it is
        // hidden.
        if (removeLogosSettings || (getArguments() != null && getArguments().getInt("MediaType",0) == 70)) {
            // An unset preference reads as 622 and checks the ultrafast button; a stored value
            // outside the five codes leaves every button unchecked.
            int selectedSpeed = (Integer) AppUtilities.getPreference("PreferenceVideoSelectedSpeed",Integer.valueOf(622));
            if(selectedSpeed == 618)
            {
                ((RadioButton) view.findViewById(R.id.rb_default_speed)).setChecked(true);
            }
            else if(selectedSpeed == 622)
            {
                ((RadioButton) view.findViewById(R.id.rb_ultrafast_speed)).setChecked(true);
            }
            else if(selectedSpeed == 619)
            {
                ((RadioButton) view.findViewById(R.id.rb_fast_speed)).setChecked(true);
            }
            else if(selectedSpeed == 620)
            {
                ((RadioButton) view.findViewById(R.id.rb_slow_speed)).setChecked(true);
            }
            else if(selectedSpeed == 621)
            {
                ((RadioButton) view.findViewById(R.id.rb_super_slow_speed)).setChecked(true);
            }
        }
        else
        {
            view.findViewById(R.id.ll_processing_speed).setVisibility(View.GONE);
        }
    }

    /**
     * A list the system restored (after a rotation or a process restore) still holds the listener
     * of the dialog it was opened from, or none, so it is removed and opened again by its button.
     */
    private void reopenRestoredList(View button, String tag) {
        Fragment restored = getChildFragmentManager().findFragmentByTag(tag);
        if (restored != null) {
            // commitNow frees the tag before performClick, whose findFragmentByTag check would
            // otherwise still find the old fragment and skip adding the new one.
            getChildFragmentManager().beginTransaction().remove(restored).commitNow();
            button.performClick();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement IMediaSettings, or attaching fails with a RuntimeException.
        if (activity instanceof IMediaSettings) {
            mediaSettingsListener = (IMediaSettings) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The same check for the Context overload, so the listener is set whichever overload is
        // called.
        if (context instanceof IMediaSettings) {
            mediaSettingsListener = (IMediaSettings) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is passed only for layout parameters; the view is not attached here
        // because the dialog attaches it itself.
        View view = inflater.inflate(R.layout.video_settings_fragment,container,false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks arriving after detach find no listener instead of a departed
        // activity.
        mediaSettingsListener = null;
    }
}
