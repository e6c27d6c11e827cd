/*
 * Control panel for removing a watermark: it reads an EditMediaModel from its arguments, wires
 * buttons for rectangle delogo, path delogo, crop, zoom preview, preview and a custom time range,
 * and reports each choice to the host EditMediaRemoveWaterMarkActivity through handleEditAction.
 * setupControls runs from onActivityCreated and from updateMedia, resets the visuals to rectangle
 * mode, and ends by sending rectangle mode to the activity. Mode state is shared between handlers
 * through mediaModel.RemoveLOGOFilterType, the defaultFilterType and lastFilterType fields, and
 * string tags on btn_zoom_area and btn_preview. The activity in turn shows or hides the add,
 * delete and preview buttons through handleActionMessage. A selected button gets a green ellipse
 * background, and an unselected one gets the theme's borderless selectable background.
 */
package com.briderio.addremovewatermark.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briderio.addremovewatermark.FeatureFlags;
import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.activity.EditMediaRemoveWaterMarkActivity;
import com.briderio.addremovewatermark.components.VideoTimelineView;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.interfaces.IMediaEditor;
import com.briderio.addremovewatermark.model.interfaces.IRemoveLOGOFilter;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.PreferenceStore;

public class RemoveLogoFragment extends UiTaskFragment {
    /**
     * Delogo mode saved on entering zoom preview. Leaving zoom compares it with rectangle and path
     * to re-highlight and re-send that mode; any other value re-sends nothing.
     */
    private int lastFilterType;
    /**
     * Host cast in onAttach and nulled in onDetach; the add and delete handlers check for null, so
     * their clicks after detach do nothing.
     */
    private IRemoveLOGOFilter listener;
    /**
     * Reloaded from the arguments at each setupControls; the click handlers write StartTime,
     * EndTime and RemoveLOGOFilterType on whichever object was loaded last.
     */
    private EditMediaModel mediaModel;
    /**
     * Delogo mode (rectangle or path) last picked with its button. setupControls resets it to
     * rectangle, and img_delogo restores it when leaving crop.
     */
    private int defaultFilterType;
    /**
     * Inflated once in onCreateView and reused, so its state (visibility, tags, listeners)
     * survives repeated onCreateView calls.
     */
    View rootView;

    public RemoveLogoFragment() {
    }

    /**
     * Stores the model under the same key that setupControls and updateMedia use; if the keys
     * differ, getSerializable returns null and setupControls fails on mediaModel.MediaType.
     */
    public static RemoveLogoFragment newInstance(EditMediaModel mediaModel) {
        RemoveLogoFragment fragment = new RemoveLogoFragment();
        Bundle args = new Bundle();
        args.putSerializable("IntentData Remove WaterMark", mediaModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by the activity to show or hide buttons; does nothing if the view does not exist yet.
     */
    public void handleActionMessage(int actionMessage) {

        View rootViewReference = getView();
        if (rootViewReference != null) {
            if (actionMessage == Constants.ActionMessageHideAddButton) {
                rootViewReference.findViewById(R.id.btn_add).setVisibility(View.GONE);
            } else if (actionMessage == Constants.ActionMessageShowAddButton) {

                rootViewReference.findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
                // Each show message sets a new listener, which replaces the earlier one instead of
                // adding to it.
                rootViewReference.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAddNewRemoveLOGOArea();
                        }
                    }
                });
            } else if (actionMessage == Constants.ActionMessageShowDeleteButton) {

                rootViewReference.findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
                rootViewReference.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDeleteSelectedRemoveLOGOArea();
                        }
                    }
                });

                // The stored count defaults to 0 when unset, so preview shows only after more than
                // 15 converted videos (16 shows it, 15 does not) or when
                // FeatureFlags.DISABLED_DEFAULT is true.
                if (((Integer) PreferenceStore.getPreference("PreferenceTotalVideosConverted", Integer.valueOf(0))).intValue() > 15 || FeatureFlags.DISABLED_DEFAULT) {
                    rootViewReference.findViewById(R.id.btn_preview).setVisibility(View.VISIBLE);
                }

            } else if (actionMessage == Constants.ActionMessageHideDeleteButton) {

                // Preview is hidden together with delete, so preview can only be visible while
                // delete is.
                rootViewReference.findViewById(R.id.btn_delete).setVisibility(View.GONE);
                rootViewReference.findViewById(R.id.btn_preview).setVisibility(View.GONE);

            }
        }
    }

    /**
     * Replaces the arguments so the next setupControls loads the new model; if the view does not
     * exist yet, that happens later in onActivityCreated.
     */
    public void updateMedia(EditMediaModel media) {
        Bundle args = new Bundle();
        args.putSerializable("IntentData Remove WaterMark", media);
        this.setArguments(args);
        if (rootView != null) {
            // This check reads the model loaded by the previous setupControls, because mediaModel
            // is refreshed only inside setupControls below. It collapses the timeline back to the
            // custom duration label.
            if (mediaModel.MediaType != 71) {
                ((VideoTimelineView) rootView.findViewById(R.id.v_timeline)).reset();
                rootView.findViewById(R.id.ll_timeline).setVisibility(View.GONE);
                rootView.findViewById(R.id.txt_custom_duration).setVisibility(View.VISIBLE);
            }
            setupControls(rootView);
        }
    }

    /**
     * Wiring waits until here because setupControls needs both getActivity() and the inflated
     * view; it is skipped when no view was created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (rootView != null) {
            setupControls(rootView);
        }
    }

    /**
     * Older overload taking an Activity; like the Context overload, it throws a RuntimeException
     * when the host does not implement IRemoveLOGOFilter.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IRemoveLOGOFilter) {
            listener = (IRemoveLOGOFilter) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Fails at attach time rather than at the first click if the host lacks IRemoveLOGOFilter.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IRemoveLOGOFilter) {
            listener = (IRemoveLOGOFilter) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Inflates only when no view is cached, so a returning fragment keeps its earlier control
     * state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.remove_watermark_controls_fragment, container, false);
        }

        return rootView;
    }

    /**
     * Drops the host reference so the add and delete handlers stop calling it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Resets the panel to rectangle mode and rewires every button; setOnClickListener replaces
     * listeners, so repeated calls do not stack them. It needs arguments set by newInstance or
     * updateMedia and a non-null activity, because it ends by calling handleEditAction(rectangle).
     */
    private void setupControls(final View controlsView) {

        mediaModel = (EditMediaModel) getArguments().getSerializable("IntentData Remove WaterMark");

        // setupControls always starts in rectangle mode, and its last step tells the activity so.
        // The rectangle and path buttons then keep it as the delogo mode to return to.
        defaultFilterType = Constants.RemoveLOGOFilterDeLOGOUsingRectangle;

        // get the background resource for the unselected buttons
        int[] attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
        // getResourceId returns 0 if the theme lacks the attribute, and setBackgroundResource(0)
        // then clears the background.
        TypedArray ta = controlsView.getContext().obtainStyledAttributes(attrs);
        int resourceId = ta.getResourceId(0, 0);
        ta.recycle();

        // Rectangle is highlighted and path and crop are not, matching the rectangle mode sent at
        // the end.
        controlsView.findViewById(R.id.btn_delogo_rectangle).setBackgroundResource(R.drawable.ic_ellipse_green);

        // The delogo choice row is shown and img_delogo, the way back from crop, is hidden.
        controlsView.findViewById(R.id.img_delogo).setVisibility(View.GONE);
        controlsView.findViewById(R.id.ll_select_logo_controls).setVisibility(View.VISIBLE);

        controlsView.findViewById(R.id.btn_delogo_path).setBackgroundResource(resourceId);

        controlsView.findViewById(R.id.img_crop).setBackgroundResource(resourceId);

        // Clearing the range also hides the timeline and shows the custom duration label again.
        controlsView.findViewById(R.id.btn_remove_duration_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole video again: the range and the timeline's handles are cleared.
                mediaModel.StartTime = 0;
                mediaModel.EndTime = 0;
                ((VideoTimelineView) v.getRootView().findViewById(R.id.v_timeline)).reset();
                v.getRootView().findViewById(R.id.ll_timeline).setVisibility(View.GONE);
                v.getRootView().findViewById(R.id.txt_custom_duration).setVisibility(View.VISIBLE);
            }
        });

        // When MediaType is 71, the whole duration frame is hidden and no range can be picked.
        if (mediaModel.MediaType == 71) {
            controlsView.findViewById(R.id.fl_duration).setVisibility(View.GONE);
        } else {
            // The handles turn a fraction into milliseconds by multiplying by the duration, so a
            // range is offered only for a positive duration; otherwise the frame is hidden and the
            // case is logged.
            if (mediaModel.EditingMedia.DurationInMillis > 0) {
                // Tapping the label swaps it for the timeline, loads the video and sets a new
                // delegate on each tap.
                controlsView.findViewById(R.id.txt_custom_duration).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.getRootView().findViewById(R.id.txt_custom_duration).setVisibility(View.GONE);
                        v.getRootView().findViewById(R.id.ll_timeline).setVisibility(View.VISIBLE);

                        ((VideoTimelineView) v.getRootView().findViewById(R.id.v_timeline)).setVideoPath(mediaModel.EditingMedia.ContentPath);
                        ((VideoTimelineView) v.getRootView().findViewById(R.id.v_timeline)).setDelegate(new VideoTimelineView.VideoTimelineDelegate() {
                            @Override
                            public void onLeftProgressChanged(float leftProgress) {

                                // Example: a duration of 10000 ms and leftProgress 0.25 give
                                // StartTime 2500; the activity seeks there so the frame under the
                                // handle is shown.
                                mediaModel.StartTime = Math.round(mediaModel.EditingMedia.DurationInMillis * leftProgress);

                                if (getActivity() != null) {
                                    ((IMediaEditor) getActivity()).onMediaSeekPositionChanged(mediaModel.StartTime);
                                }
                            }

                            @Override
                            public void onRightProgressChanged(float rightProgress) {

                                // Example: 10000 ms and rightProgress 0.8 give EndTime 8000, and
                                // the seek shows the range's last frame.
                                mediaModel.EndTime = Math.round(mediaModel.EditingMedia.DurationInMillis * rightProgress);

                                if (getActivity() != null) {
                                    ((IMediaEditor) getActivity()).onMediaSeekPositionChanged(mediaModel.EndTime);
                                }
                            }
                        });
                    }
                });
            } else {
                controlsView.findViewById(R.id.fl_duration).setVisibility(View.GONE);
                AppUtilities.logException(new Exception("Video duration is 0, Not showing custom duration of delogo filter"));
            }
        }

        // Toggles zoom preview using the button's tag, "unselected" or "selected";
        // getTag().toString() needs a non-null tag on the first click.
        controlsView.findViewById(R.id.btn_zoom_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View rootView = v.getRootView();

                int[] attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
                TypedArray ta = v.getContext().obtainStyledAttributes(attrs);
                int resourceId = ta.getResourceId(0, 0);

                if (v.getTag().toString().equals("unselected")) {

                    v.setBackgroundResource(R.drawable.ic_ellipse_green);

                    // defaultFilterType holds the delogo mode last chosen, which unzooming restores.
                    lastFilterType = defaultFilterType;

                    // Entering zoom removes every other highlight: in crop mode the crop button
                    // and img_delogo; otherwise both delogo buttons, with crop and its separator
                    // hidden.
                    if (mediaModel.RemoveLOGOFilterType == Constants.RemoveLOGOFilterCrop) {
                        controlsView.findViewById(R.id.img_delogo).setVisibility(View.GONE);
                        rootView.findViewById(R.id.img_crop).setBackgroundResource(resourceId);
                    } else {
                        rootView.findViewById(R.id.btn_delogo_rectangle).setBackgroundResource(resourceId);
                        rootView.findViewById(R.id.btn_delogo_path).setBackgroundResource(resourceId);
                        controlsView.findViewById(R.id.img_crop).setVisibility(View.GONE);
                        controlsView.findViewById(R.id.crop_zoom_area_seperator).setVisibility(View.GONE);
                    }

                    // Add and delete are hidden for the zoom view; handleActionMessage or a mode
                    // button brings them back.
                    controlsView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
                    controlsView.findViewById(R.id.btn_add).setVisibility(View.GONE);
                    // Preview is hidden but marked with the "visible" tag, so leaving zoom can
                    // restore it.
                    if (rootView.findViewById(R.id.btn_preview).getVisibility() == View.VISIBLE) {
                        rootView.findViewById(R.id.btn_preview).setVisibility(View.GONE);
                        rootView.findViewById(R.id.btn_preview).setTag("visible");
                    }
                    v.setTag("selected");

                    // INVISIBLE rather than GONE keeps the duration frame's space, so the layout
                    // does not shift.
                    if (mediaModel.MediaType != 71) {
                        rootView.findViewById(R.id.fl_duration).setVisibility(View.INVISIBLE);
                    }

                    ((EditMediaRemoveWaterMarkActivity) getActivity()).handleEditAction(Constants.RemoveLOGOFilterZoomPreview);

                } else if (v.getTag().toString().equals("selected")) {

                    // Leaving zoom sends UnZoomPreview first and then re-sends the active mode, so
                    // the activity ends up in that mode.
                    v.setBackgroundResource(resourceId);
                    v.setTag("unselected");

                    ((EditMediaRemoveWaterMarkActivity) getActivity()).handleEditAction(Constants.RemoveLOGOFilterUnZoomPreview);

                    // In crop mode, crop is re-highlighted and img_delogo shown again, and the
                    // crop view id is sent as the action.
                    if (mediaModel.RemoveLOGOFilterType == Constants.RemoveLOGOFilterCrop) {

                        controlsView.findViewById(R.id.img_delogo).setVisibility(View.VISIBLE);
                        controlsView.findViewById(R.id.img_crop).setBackgroundResource(R.drawable.ic_ellipse_green);
                        ((EditMediaRemoveWaterMarkActivity) getActivity()).handleEditAction(R.id.img_crop);

                    } else {

                        // In delogo mode, crop and its separator come back, hidden when zoom was
                        // entered.
                        controlsView.findViewById(R.id.img_crop).setVisibility(View.VISIBLE);
                        controlsView.findViewById(R.id.crop_zoom_area_seperator).setVisibility(View.VISIBLE);

                        // lastFilterType chooses which delogo button to highlight and which mode
                        // to re-send.
                        if (lastFilterType == Constants.RemoveLOGOFilterDeLOGOUsingRectangle) {

                            rootView.findViewById(R.id.btn_delogo_rectangle).setBackgroundResource(R.drawable.ic_ellipse_green);
                            rootView.findViewById(R.id.btn_delogo_path).setBackgroundResource(resourceId);

                            ((EditMediaRemoveWaterMarkActivity) getActivity()).handleEditAction(Constants.RemoveLOGOFilterDeLOGOUsingRectangle);

                        } else if (lastFilterType == Constants.RemoveLOGOFilterDeLOGOUsingPath) {

                            rootView.findViewById(R.id.btn_delogo_rectangle).setBackgroundResource(resourceId);
                            rootView.findViewById(R.id.btn_delogo_path).setBackgroundResource(R.drawable.ic_ellipse_green);

                            ((EditMediaRemoveWaterMarkActivity) getActivity()).handleEditAction(Constants.RemoveLOGOFilterDeLOGOUsingPath);

                        }

                        // Preview returns only when zoom had hidden it, and the tag is cleared so
                        // a later zoom starts fresh.
                        if (rootView.findViewById(R.id.btn_preview).getTag() != null && rootView.findViewById(R.id.btn_preview).getTag().toString().equals("visible")) {
                            rootView.findViewById(R.id.btn_preview).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.btn_preview).setTag(null);
                        }
                        // Returns the duration frame that zoom made invisible, except when
                        // MediaType is 71.
                        if (mediaModel.MediaType != 71) {
                            rootView.findViewById(R.id.fl_duration).setVisibility(View.VISIBLE);
                        }
                    }


                }

                // Recycled after both branches; a tag matching neither branch changes nothing.
                ta.recycle();
            }
        });

        // Switches to crop. The action sent is the R.id.img_crop view id, the same value the zoom
        // exit sends for crop.
        controlsView.findViewById(R.id.img_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setBackgroundResource(R.drawable.ic_ellipse_green);

                View rootView = v.getRootView();

                // getTag().equals needs a non-null tag on btn_zoom_area. While zoom is active, the
                // panels are left as they are and only the model and activity change.
                if (!rootView.findViewById(R.id.btn_zoom_area).getTag().equals("selected")) {

                    // The delogo choice row gives way to img_delogo, the control for returning to
                    // delogo mode.
                    rootView.findViewById(R.id.ll_select_logo_controls).setVisibility(View.GONE);
                    rootView.findViewById(R.id.img_delogo).setVisibility(View.VISIBLE);

                    int[] attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
                    TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
                    int resourceId = ta.getResourceId(0, 0);

                    rootView.findViewById(R.id.img_delogo).setBackgroundResource(resourceId);
                    rootView.findViewById(R.id.btn_zoom_area).setBackgroundResource(resourceId);

                    ta.recycle();

                    if (mediaModel.MediaType != 71) {
                        rootView.findViewById(R.id.fl_duration).setVisibility(View.INVISIBLE);
                    }

                    // Add and delete do not apply to crop, so both are hidden.
                    controlsView.findViewById(R.id.btn_add).setVisibility(View.GONE);
                    controlsView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
                }

                mediaModel.RemoveLOGOFilterType = Constants.RemoveLOGOFilterCrop;
                // The range is cleared along with the switch to crop.
                mediaModel.StartTime = 0;
                mediaModel.EndTime = 0;
                ((EditMediaRemoveWaterMarkActivity) getActivity()).handleEditAction(R.id.img_crop);
            }
        });

        // Opens a help video, trying the video app's URI scheme first. If starting that fails with
        // any exception, such as no app handling it, it falls back to a web URL with request code
        // 1234.
        controlsView.findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent androidIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://2cN5bZ414CA"));
                    startActivity(androidIntent);

                } catch (Exception ex) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://m.youtube.com/watch?v=2cN5bZ414CA"));
                    startActivityForResult(intent, 1234);
                }
            }
        });

        // The path button gets a listener only on API 19 (KitKat) and above; on older devices a
        // click does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            controlsView.findViewById(R.id.btn_delogo_path).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    v.setBackgroundResource(R.drawable.ic_ellipse_green);
                    View rootView = v.getRootView();

                    int[] attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
                    TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
                    int defaultRemoveLOGOFilterResourceId = ta.getResourceId(0, 0);

                    rootView.findViewById(R.id.btn_delogo_rectangle).setBackgroundResource(defaultRemoveLOGOFilterResourceId);
                    ta.recycle();

                    // Recorded both in the model and in defaultFilterType, so zoom and crop can
                    // later return to path mode.
                    mediaModel.RemoveLOGOFilterType = Constants.RemoveLOGOFilterDeLOGOUsingPath;
                    defaultFilterType = Constants.RemoveLOGOFilterDeLOGOUsingPath;

                    // Add is always hidden in path mode, and delete is shown only when the
                    // activity reports an existing selection.
                    controlsView.findViewById(R.id.btn_add).setVisibility(View.GONE);
                    if (((EditMediaRemoveWaterMarkActivity) getActivity()).hasDelogoSelection()) {
                        controlsView.findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
                    } else {
                        controlsView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
                    }

                    ((EditMediaRemoveWaterMarkActivity) getActivity()).handleEditAction(Constants.RemoveLOGOFilterDeLOGOUsingPath);
                }
            });
        }

        // Leaves crop for the delogo mode last picked, swapping panels back and re-highlighting
        // rectangle or path from defaultFilterType.
        controlsView.findViewById(R.id.img_delogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View rootView = v.getRootView();
                v.setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_select_logo_controls).setVisibility(View.VISIBLE);

                int[] attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
                TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
                int defaultRemoveLOGOFilterResourceId = ta.getResourceId(0, 0);

                rootView.findViewById(R.id.img_crop).setBackgroundResource(defaultRemoveLOGOFilterResourceId);
                rootView.findViewById(R.id.btn_zoom_area).setBackgroundResource(defaultRemoveLOGOFilterResourceId);

                if (defaultFilterType == Constants.RemoveLOGOFilterDeLOGOUsingRectangle) {
                    controlsView.findViewById(R.id.btn_delogo_rectangle).setBackgroundResource(R.drawable.ic_ellipse_green);
                    controlsView.findViewById(R.id.btn_delogo_path).setBackgroundResource(defaultRemoveLOGOFilterResourceId);
                } else {
                    controlsView.findViewById(R.id.btn_delogo_path).setBackgroundResource(R.drawable.ic_ellipse_green);
                    controlsView.findViewById(R.id.btn_delogo_rectangle).setBackgroundResource(defaultRemoveLOGOFilterResourceId);
                }

                ta.recycle();

                // Restores the duration frame that crop made invisible, except when MediaType is
                // 71.
                if (mediaModel.MediaType != 71) {
                    rootView.findViewById(R.id.fl_duration).setVisibility(View.VISIBLE);
                }

                // The model and the activity both return to the remembered delogo mode.
                mediaModel.RemoveLOGOFilterType = defaultFilterType;

                ((EditMediaRemoveWaterMarkActivity) getActivity()).handleEditAction(defaultFilterType);
            }
        });

        // Preview clears the delogo highlights and hides add and delete, then sends its own view
        // id as the action code.
        controlsView.findViewById(R.id.btn_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View rootView = v.getRootView();

                int[] attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
                TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
                int defaultRemoveLOGOFilterResourceId = ta.getResourceId(0, 0);

                controlsView.findViewById(R.id.btn_delogo_rectangle).setBackgroundResource(defaultRemoveLOGOFilterResourceId);
                controlsView.findViewById(R.id.btn_delogo_path).setBackgroundResource(defaultRemoveLOGOFilterResourceId);

                ta.recycle();

                controlsView.findViewById(R.id.btn_add).setVisibility(View.GONE);
                controlsView.findViewById(R.id.btn_delete).setVisibility(View.GONE);

                ((EditMediaRemoveWaterMarkActivity) getActivity()).handleEditAction(v.getId());

            }
        });

        // Rectangle mode; unlike path, it leaves add and delete as they are.
        controlsView.findViewById(R.id.btn_delogo_rectangle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setBackgroundResource(R.drawable.ic_ellipse_green);
                View rootView = v.getRootView();

                int[] attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
                TypedArray ta = rootView.getContext().obtainStyledAttributes(attrs);
                int defaultRemoveLOGOFilterResourceId = ta.getResourceId(0, 0);

                rootView.findViewById(R.id.btn_delogo_path).setBackgroundResource(defaultRemoveLOGOFilterResourceId);
                ta.recycle();

                // As with path, the mode is recorded in the model and in defaultFilterType for
                // zoom and crop to return to.
                mediaModel.RemoveLOGOFilterType = Constants.RemoveLOGOFilterDeLOGOUsingRectangle;
                defaultFilterType = Constants.RemoveLOGOFilterDeLOGOUsingRectangle;

                ((EditMediaRemoveWaterMarkActivity) getActivity()).handleEditAction(Constants.RemoveLOGOFilterDeLOGOUsingRectangle);
            }
        });

        ((EditMediaRemoveWaterMarkActivity) getActivity()).handleEditAction(Constants.RemoveLOGOFilterDeLOGOUsingRectangle);
    }

}
