/*
 * Hosts the watermark editor's MotionView and turns button and dialog actions into edits on its
 * layers: text, still images and GIFs, added by hand or rebuilt from saved templates. Each new
 * layer gets a layer index one above the highest in use, and selection changes are reported to the
 * hosting activity so it can show the matching tool panel. updateAnimation drives playback: it
 * runs at most one EntityAnimationTask at a time, and that task moves animated layers and toggles
 * visibility by time, keeping only the newest request that arrives meanwhile. getWatermarkModels
 * and getTemplates export the current layers, as pixel geometry for rendering or as reusable
 * templates.
 */
package com.briderio.addremovewatermark.controls;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.activity.EditMediaActivityAddWaterMark;
import com.briderio.addremovewatermark.components.widget.MotionView;
import com.briderio.addremovewatermark.components.widget.entity.BaseLayer;
import com.briderio.addremovewatermark.components.widget.entity.BitmapLayer;
import com.briderio.addremovewatermark.components.widget.entity.GifLayer;
import com.briderio.addremovewatermark.components.widget.entity.TextEntity;
import com.briderio.addremovewatermark.dialogs.settings.ColorPickerDialog;
import com.briderio.addremovewatermark.dialogs.settings.FontPickerDialog;
import com.briderio.addremovewatermark.dialogs.settings.TextInputDialog;
import com.briderio.addremovewatermark.model.AddWatermarkModel;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.Font;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.Layer;
import com.briderio.addremovewatermark.model.SerializablePoint;
import com.briderio.addremovewatermark.model.Template;
import com.briderio.addremovewatermark.model.TextLayer;
import com.briderio.addremovewatermark.model.interfaces.IFragmentLoader;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.FontProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddWatermarkFragment extends UiTaskFragment implements TextInputDialog.TextInputListener {
    /**
     * Bridges MotionView gestures to the editor; the callbacks run whenever the view reports a
     * tap, selection or drag on one of its layers.
     */
    private final MotionView.MotionViewCallback motionViewCallback = new MotionView.MotionViewCallback() {

        @Override
        public void onEntityDoubleTap(BaseLayer baseLayer) {
            // Opens the text dialog for any double-tapped layer, but showTextInputDialog does
            // nothing unless the selected layer is a TextEntity.
            showTextInputDialog();
        }

        @Override
        public void onEntitySelected(BaseLayer baseLayer) {
            // Maps the selected layer's type to a panel constant for the activity; anything that
            // is not text, bitmap or GIF (including a null selection) goes back to the main panel
            // with no layer.
            if (getActivity() instanceof EditMediaActivityAddWaterMark) {
                if (baseLayer instanceof TextEntity) {
                    ((EditMediaActivityAddWaterMark) getActivity()).onFilterTypeSelected(Constants.FilterTypeShowTextArea, baseLayer);
                } else if (baseLayer instanceof BitmapLayer) {
                    ((EditMediaActivityAddWaterMark) getActivity()).onFilterTypeSelected(Constants.FilterTypeShowImageArea, baseLayer);
                } else if (baseLayer instanceof GifLayer) {
                    ((EditMediaActivityAddWaterMark) getActivity()).onFilterTypeSelected(Constants.FilterTypeShowGIFArea, baseLayer);
                } else {
                    ((EditMediaActivityAddWaterMark) getActivity()).onFilterTypeSelected(Constants.FilterTypeShowMainArea, null);
                }
            }
        }

        @Override
        public void onEntityMoved(BaseLayer pBaseLayer) {
            // A drag on an animated layer makes its new position the animation start, then resets
            // the animation so playback begins from there.
            if (pBaseLayer.animationDirection != 0) {
                pBaseLayer.saveAnimationStart();
                pBaseLayer.resetAnimation(true);
            }
        }
    };
    private MotionView motionView;
    private View rootView;
    // Time of the last completed animation pass
    private volatile long lastAnimatedTime = 0;
    /**
     * True while an EntityAnimationTask is in flight; it keeps a second task from starting until
     * the first one posts its result.
     */
    private boolean animating = false;
    /**
     * Newest playback time asked for while a task was running, or -1 when none is waiting; later
     * requests overwrite earlier ones.
     */
    private long pendingAnimationTime = -1;

    private void setupMotionView(View view) {
        // Runs on every onCreateView, so the callback is wired again and the loader is told the
        // fragment is ready each time the view is handed out.
        motionView = view.findViewById(R.id.main_motion_view);
        motionView.setMotionViewCallback(motionViewCallback);
        if (getActivity() instanceof IFragmentLoader) {
            ((IFragmentLoader) getActivity()).onFragmentLoaded(AddWatermarkFragment.class.getName());
        }
    }

    public void deleteSelectedEntity() {
        BaseLayer entity = motionView.getSelectedEntity();
        if (entity != null) {
            motionView.deleteEntity(entity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls instead of being inflated
        // anew.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.add_watermark_fragment, container, false);
        }
        setupMotionView(rootView);
        return rootView;
    }

    public void addImageEntity(final Bitmap bitmap, final GalleryContentModel model) {
        if (motionView != null) {

            // Posted to the view's queue so the layer is built with the view's laid-out width and
            // height; with no view yet, the image is dropped.
            motionView.post(new Runnable() {
                @Override
                public void run() {
                    Layer pLayer = new Layer();
                    BaseLayer bitmapLayer = new BitmapLayer(pLayer, bitmap, motionView.getWidth(), motionView.getHeight(), model);
                    bitmapLayer.layerIndex = nextLayerIndex();
                    motionView.addEntity(bitmapLayer);
                }
            });
        }
    }

    public void addImageEntityFromTemplate(final Bitmap bitmap, final Template template) {
        motionView.post(new Runnable() {
            @Override
            public void run() {
                Layer pLayer = new Layer();
                // The template's scale, flip and rotation go onto the Layer before the BitmapLayer
                // is built from it.
                pLayer.setScale(template.ScaleFactor);
                pLayer.setFlipped(template.Flipped);
                pLayer.setRotationInDegrees(template.Rotation);

                BitmapLayer bitmapLayer = new BitmapLayer(pLayer, bitmap, motionView.getWidth(), motionView.getHeight(), template);
                bitmapLayer.setAlpha(template.Transparency);
                bitmapLayer.layerIndex = nextLayerIndex();
                motionView.addEntityFromTemplate(bitmapLayer, template);
                // Animation settings are applied after addEntityFromTemplate, so
                // saveAnimationStart records wherever that call placed the layer; direction 0
                // means no animation.
                if (template.AnimationDirection == 0) {
                    bitmapLayer.animationDirection = 0;
                } else {
                    bitmapLayer.animationDirection = template.AnimationDirection;
                    bitmapLayer.animationDuration = template.AnimationDuration;
                    bitmapLayer.saveAnimationStart();
                }
            }
        });
    }

    // Copies the start and end time onto the entity with the same layer index
    public void updateEntityTimes(BaseLayer entity) {
        // Matches by layerIndex, so only the first layer with that index is updated; with no match
        // nothing changes.
        for (int i = 0; i < motionView.getEntities().size(); i++) {
            if (motionView.getEntities().get(i).layerIndex == entity.layerIndex) {
                motionView.getEntities().get(i).createdAt = entity.createdAt;
                motionView.getEntities().get(i).modifiedAt = entity.modifiedAt;
                break;
            }
        }
    }

    private BitmapLayer getSelectedImageEntity() {
        if (motionView != null) {
            if (motionView.getSelectedEntity() instanceof BitmapLayer) {
                return (BitmapLayer) motionView.getSelectedEntity();
            }
        }
        return null;
    }

    private GifLayer getSelectedGifEntity() {
        if (motionView != null) {
            if (motionView.getSelectedEntity() instanceof GifLayer) {
                return (GifLayer) motionView.getSelectedEntity();
            }
        }
        return null;
    }

    /**
     * Text takes priority over GIF, and GIF over bitmap: text sets its font opacity, the others
     * their alpha. With no supported selection nothing changes.
     */
    public void setEntityOpacity(int percentage) {
        TextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            textEntity.getLayer().getFont().setOpacity(percentage);
            textEntity.refresh();
            motionView.invalidate();
        } else if (getSelectedGifEntity() != null) {
            GifLayer gifEntity = getSelectedGifEntity();
            if (gifEntity != null) {
                gifEntity.setAlpha(percentage);
                motionView.invalidate();
            }
        } else {
            BitmapLayer imageEntity = getSelectedImageEntity();
            if (imageEntity != null) {
                imageEntity.setAlpha(percentage);
                motionView.invalidate();
            }
        }
    }

    /**
     * Unlike the image and GIF variants this is not posted, so the view must exist and be laid out
     * when it is called, or the layer is sized from a width and height of 0.
     */
    public void addTextEntityFromTemplate(TextLayer pLayer, Template template) {

        BaseLayer textLayer = new TextEntity(pLayer, motionView.getWidth(), motionView.getHeight());
        textLayer.layerIndex = nextLayerIndex();
        motionView.addEntityFromTemplate(textLayer, template);

        if (template.AnimationDirection == 0) {
            textLayer.animationDirection = 0;
        } else {
            textLayer.animationDirection = template.AnimationDirection;
            textLayer.animationDuration = template.AnimationDuration;
            textLayer.saveAnimationStart();
        }
    }

    @Override
    public void setTextContent(String content) {
        TextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            TextLayer layer = textEntity.getLayer();
            if (!content.equals(layer.getText())) {
                layer.setText(content);
                textEntity.refresh();
                motionView.invalidate();
            }
        }
    }

    public void addTextEntity() {
        TextLayer pLayer = createDefaultTextLayer();
        BaseLayer textLayer = new TextEntity(pLayer, motionView.getWidth(), motionView.getHeight());
        textLayer.layerIndex = nextLayerIndex();
        motionView.addEntity(textLayer);

        // Halves the centre's y so the new text sits between the top edge and its first position;
        // a centre at y 400 moves to y 200.
        PointF pointF = textLayer.getCenter();
        pointF.y = pointF.y * 0.5f;
        textLayer.moveCenterTo(pointF);

        motionView.invalidate();

        // The dialog shows only if the new text layer is the selected one after addEntity.
        showTextInputDialog();

    }

    public void showTextColorPicker() {
        TextEntity selectedTextEntity = getSelectedTextEntity();
        if (selectedTextEntity == null) {
            return;
        }
        int color = selectedTextEntity.getLayer().getFont().getColor();
        // The mask drops the alpha byte so the dialog gets a six-digit hex colour; 0xFF336699
        // becomes "#336699".
        ColorPickerDialog dialogFragment = ColorPickerDialog.newInstanceWithColor(String.format("#%06X", 0xFFFFFF & color));
        dialogFragment.listener = new ColorPickerDialog.ColorSelectionListener() {
            @Override
            public void onColorSelected(String color) {
                // The selection is read again when a colour is picked, so the colour goes to
                // whatever text layer is selected then, or nowhere.
                TextEntity entity = getSelectedTextEntity();
                if (entity != null) {
                    entity.getLayer().getFont().setColor(Color.parseColor(color));
                    entity.refresh();
                    motionView.invalidate();
                }
            }

            @Override
            public void onShadowToggled(boolean applyShadow) {

            }

            @Override
            public void onShadowColorSelected(String color) {

            }
        };
        dialogFragment.show(getChildFragmentManager(), ColorPickerDialog.class.getName());
    }

    /**
     * Returns one more than the highest index in use, never less than 1; indexes {1, 4, 2} give 5
     * and an empty view gives 1. Gaps left by deleted layers are not reused.
     */
    private int nextLayerIndex() {
        List<BaseLayer> entities = motionView.getEntities();
        //index starts with 1
        int nextLayerIndex = 1;
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).layerIndex >= nextLayerIndex) {
                nextLayerIndex = entities.get(i).layerIndex + 1;
            }
        }
        return nextLayerIndex;
    }

    public void increaseTextSize() {
        TextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            // Each call grows the font by 0.008 in the same units as the default size of 0.075 set
            // in createDefaultTextLayer.
            textEntity.getLayer().getFont().increaseSize(0.008f);
            textEntity.refresh();
            motionView.invalidate();
        }
    }

    public void showFontPicker() {
        TextEntity textEntity = getSelectedTextEntity();
        // With no text layer selected the dialog gets an empty current typeface; the second
        // argument tells it whether the fonts folder is empty.
        FontPickerDialog dialogFragment = FontPickerDialog.newInstance(textEntity != null ? textEntity.getLayer().getFont().getTypeface() : "", AppUtilities.isFontsDirEmpty(getActivity()));
        dialogFragment.listener = new FontPickerDialog.FontSelectionListener() {
            @Override
            public void onFontSelected(Typeface typeface, String fontName) {
                // "watch_video" is not a font: choosing it asks the activity for its unlock dialog
                // and leaves the text unchanged.
                if (fontName.equals("watch_video")) {
                    if (getActivity() instanceof EditMediaActivityAddWaterMark) {
                        ((EditMediaActivityAddWaterMark) getActivity()).showUnlockDialog(1);
                    }
                } else {
                    TextEntity entity = getSelectedTextEntity();
                    if (entity != null) {
                        entity.getLayer().getFont().setTypeface(fontName);
                        entity.refresh();
                        motionView.invalidate();
                    }
                }
            }
        };
        dialogFragment.show(getChildFragmentManager(), FontPickerDialog.class.getName());
    }

    private TextEntity getSelectedTextEntity() {
        if (motionView != null) {
            if (motionView.getSelectedEntity() instanceof TextEntity) {
                return (TextEntity) motionView.getSelectedEntity();
            }
        }
        return null;
    }

    public void showShadowPicker() {
        TextEntity selectedTextEntity = getSelectedTextEntity();
        if (selectedTextEntity == null) {
            return;
        }
        int color = selectedTextEntity.getLayer().getFont().ShadowColor;
        // Opens the picker in shadow mode with the current shadow flag and shadow colour, alpha
        // masked off as in showTextColorPicker.
        ColorPickerDialog dialogFragment = ColorPickerDialog.newInstance(selectedTextEntity.getLayer().getFont().ApplyShadow, String.format("#%06X", 0xFFFFFF & color));
        dialogFragment.listener = new ColorPickerDialog.ColorSelectionListener() {
            @Override
            public void onColorSelected(String color) {

            }

            @Override
            public void onShadowToggled(boolean applyShadow) {
                // Toggling and recolouring the shadow both act on the text layer selected when the
                // callback fires, not the one selected when the picker opened.
                TextEntity entity = getSelectedTextEntity();
                if (entity != null) {
                    entity.getLayer().getFont().ApplyShadow = applyShadow;
                    entity.refresh();
                    motionView.invalidate();
                }
            }

            @Override
            public void onShadowColorSelected(String shadowColor) {
                TextEntity entity = getSelectedTextEntity();
                if (entity != null) {
                    entity.getLayer().getFont().ShadowColor = Color.parseColor(shadowColor);
                    entity.refresh();
                    motionView.invalidate();
                }
            }
        };
        dialogFragment.show(getChildFragmentManager(), ColorPickerDialog.class.getName());
    }

    public void decreaseTextSize() {
        TextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            // Mirror of increaseTextSize, shrinking the font by 0.008 per call.
            textEntity.getLayer().getFont().decreaseSize(0.008f);
            textEntity.refresh();
            motionView.invalidate();
        }
    }

    public void duplicateSelectedEntity() {
        // These three helpers need motionView already set; each does nothing when no layer is
        // selected.
        if (motionView.getSelectedEntity() != null) {
            motionView.duplicateSelectedEntity();
        }
    }

    public void flipSelectedEntity() {
        if (motionView.getSelectedEntity() != null) {
            motionView.flipSelectedEntity();
        }
    }

    public void deselectEntity() {
        if (motionView.getSelectedEntity() != null) {
            motionView.unselectEntity();
        }
    }

    public void cancelSelectedEdit() {
        // Unlike deselectEntity this tolerates a missing view and calls releaseSelectedEntity
        // rather than unselectEntity.
        if (motionView != null && motionView.getSelectedEntity() != null) {
            motionView.releaseSelectedEntity();
        }
    }

    public void resetEditor() {
        // The selection is released before the layers are cleared.
        cancelSelectedEdit();
        if (motionView != null) {
            motionView.clearEntities();
        }
    }

    public int getMotionViewHeight() {
        // Returns 0 before the view has been laid out, as for any Android View.
        return motionView.getHeight();
    }

    public int getMotionViewWidth() {
        return motionView.getWidth();
    }

    public void invalidateMotionView() {
        if (motionView != null) {
            motionView.invalidate();
        }
    }

    public boolean isMotionViewReady() {
        return motionView != null;
    }

    public void addGifEntity(final GalleryContentModel contentModel, final int outputWidth, final int outputHeight) {
        motionView.post(new Runnable() {
            @Override
            public void run() {
                // The recent-media list is updated before decoding, so it changes even when the
                // GIF fails to load.
                AppUtilities.updateRecentMediaList(73, contentModel);
                Layer pLayer = new Layer();

                // If GifLayer throws IOException the stack trace is printed and no layer is added;
                // the layer index is only taken after construction succeeds.
                try {
                    GifLayer gifEntity = new GifLayer(pLayer, motionView.getWidth(),
                            motionView.getHeight(), outputWidth, outputHeight, contentModel);
                    gifEntity.layerIndex = nextLayerIndex();
                    motionView.addEntity(gifEntity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public BaseLayer getSelectedEntity() {
        return motionView.getSelectedEntity();
    }

    /**
     * Builds one render model per layer in the view's list order; with no view or no layers it
     * returns a new empty list.
     */
    public ArrayList<AddWatermarkModel> getWatermarkModels() {
        ArrayList<AddWatermarkModel> watermarkModels = new ArrayList<>();
        if (motionView != null && motionView.getEntities() != null && motionView.getEntities().size() > 0) {

            for (int i = 0; i < motionView.getEntities().size(); i++) {
                BaseLayer paintedEntity = motionView.getEntities().get(i);
                AddWatermarkModel watermarkModel = new AddWatermarkModel();
                // Canvas size comes from the layer's own width and height fields, not from the
                // view's measured size.
                watermarkModel.CanvasHeight = paintedEntity.height;
                watermarkModel.CanvasWidth = paintedEntity.width;
                watermarkModel.Rotation = paintedEntity.getLayer().getRotationInDegrees();
                watermarkModel.ScaleFactor = paintedEntity.getLayer().getScale();
                watermarkModel.COOrdinates = new ArrayList<>();
                watermarkModel.Flipped = paintedEntity.getLayer().isFlipped();
                watermarkModel.StartTime = paintedEntity.createdAt;
                watermarkModel.EndTime = paintedEntity.modifiedAt;
                if (paintedEntity.animationDirection != 0) {
                    watermarkModel.AnimationDirection = paintedEntity.animationDirection;
                    watermarkModel.AnimationDuration = paintedEntity.animationDuration;
                    // The exported start is in canvas pixels, from the layer's start fractions.
                    PointF start = paintedEntity.recomputeAnimationStart();

                    int x = (int) start.x;
                    int y = (int) start.y;
                    watermarkModel.AnimationStartLocation = new SerializablePoint(x, y);

                    final float[] padding = paintedEntity.getPadding();
                    // Padding is scaled by the layer's scale and truncated; a padding of 10 at
                    // scale 1.5 gives 15.
                    watermarkModel.TextAnimationPadding = new SerializablePoint((int) (padding[0] * paintedEntity.getLayer().getScale()), (int) (padding[1] * paintedEntity.getLayer().getScale()));

                    // Clamps the exported animation to the layer's time window: createdAt 1000,
                    // modifiedAt 3000 and duration 5000 export a duration of 2000. With no window
                    // (difference 0 or less) the full duration stays.
                    long totalDuration = paintedEntity.modifiedAt - paintedEntity.createdAt;
                    if (totalDuration > 0 && totalDuration < watermarkModel.AnimationDuration) {
                        watermarkModel.AnimationDuration = totalDuration;
                    }
                }
                if (paintedEntity instanceof BitmapLayer) {
                    watermarkModel.Transparency = ((BitmapLayer) paintedEntity).getAlpha();
                } else if (paintedEntity instanceof GifLayer) {
                    watermarkModel.Transparency = ((GifLayer) paintedEntity).getAlpha();
                } else {
                    if (paintedEntity instanceof TextEntity) {
                        watermarkModel.Transparency = ((TextEntity) paintedEntity).getLayer().getFont().getOpacity();
                        ((TextEntity) paintedEntity).saveAsImage(getActivity(), i);
                    }
                }
                watermarkModel.GalleryContentModel = paintedEntity.getModel();

                // getCorners must return at least five points; each is truncated to whole pixels
                // before export.
                ArrayList<PointF> points = paintedEntity.getCorners();

                SerializablePoint point1 = new SerializablePoint();
                point1.x = (int) points.get(0).x;
                point1.y = (int) points.get(0).y;

                SerializablePoint point2 = new SerializablePoint();
                point2.x = (int) points.get(1).x;
                point2.y = (int) points.get(1).y;

                SerializablePoint point3 = new SerializablePoint();
                point3.x = (int) points.get(2).x;
                point3.y = (int) points.get(2).y;


                SerializablePoint point4 = new SerializablePoint();
                point4.x = (int) points.get(3).x;
                point4.y = (int) points.get(3).y;


                SerializablePoint point5 = new SerializablePoint();
                point5.x = (int) points.get(4).x;
                point5.y = (int) points.get(4).y;

                watermarkModel.COOrdinates.add(point1);
                watermarkModel.COOrdinates.add(point2);
                watermarkModel.COOrdinates.add(point3);
                watermarkModel.COOrdinates.add(point4);
                watermarkModel.COOrdinates.add(point5);

                // Height is the third point's y minus the second's, width the second point's x
                // minus the first's; corners (10,20), (110,20), (110,70) give width 100 and height
                // 50.
                watermarkModel.TotalHeight = point3.y - point2.y;
                watermarkModel.TotalWidth = point2.x - point1.x;
                watermarkModels.add(watermarkModel);
            }
            return watermarkModels;
        } else {
            return new ArrayList<>();
        }
    }

    private TextLayer createDefaultTextLayer() {
        // New text starts black with size 0.075 and the provider's default typeface; the text
        // itself is left unset for the dialog to fill.
        TextLayer layer = new TextLayer();

        Font font = new Font();
        font.setColor(Color.BLACK);
        font.setSize(0.075f);
        font.setTypeface(FontProvider.getDefaultFontName());
        layer.setFont(font);

        return layer;
    }

    public void showTextInputDialog() {
        TextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            // The fragment passes itself as listener, so the entered text comes back through
            // setTextContent.
            TextInputDialog textInputDialog = TextInputDialog.newInstance(textEntity.getLayer().getText(), getString(R.string.text_enter_logo_text), this);
            textInputDialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
        }
    }

    /**
     * Ignored while no view exists or when the time equals the last finished pass. Otherwise
     * starts a task, or if one is running stores the time as pending; with 100 running and 140
     * then 180 arriving, only 180 runs next.
     */
    public void updateAnimation(long pMillis) {
        if (getView() == null || motionView == null) {
            return;
        }
        if (lastAnimatedTime != pMillis) {
            if (!animating) {
                pendingAnimationTime = -1;
                animating = true;
                new EntityAnimationTask(pMillis, new WeakReference<>(this)).execute();
            } else {
                pendingAnimationTime = pMillis;
            }
        }
    }

    /**
     * Describes each layer as a template in list order; needs motionView set, and returns an empty
     * list when it has no layers.
     */
    public ArrayList<Template> getTemplates() {
        ArrayList<Template> templates = new ArrayList<>();
        if (motionView.getEntities() != null && motionView.getEntities().size() > 0) {
            for (int i = 0; i < motionView.getEntities().size(); i++) {
                BaseLayer baseLayer = motionView.getEntities().get(i);
                Template template = new Template();
                template.Rotation = baseLayer.getLayer().getRotationInDegrees();
                template.ScaleFactor = baseLayer.getLayer().getScale();
                template.Flipped = baseLayer.getLayer().isFlipped();
                template.AnimationDirection = baseLayer.animationDirection;
                template.AnimationDuration = baseLayer.animationDuration;

                if (baseLayer instanceof TextEntity) {
                    TextEntity textEntity = (TextEntity) baseLayer;
                    template.Font = textEntity.getLayer().getFont();
                    template.Text = textEntity.getLayer().getText();
                } else {
                    // Images and GIFs keep transparency and their gallery model only when the
                    // model has a non-empty ContentPath; otherwise the template carries just the
                    // geometry.
                    if (baseLayer.getModel() != null && baseLayer.getModel().ContentPath != null && baseLayer.getModel().ContentPath.length() > 0) {
                        if (baseLayer instanceof BitmapLayer) {
                            BitmapLayer bitmapLayer = (BitmapLayer) baseLayer;
                            template.Transparency = bitmapLayer.getAlpha();

                        } else if (baseLayer instanceof GifLayer) {
                            GifLayer gifLayer = (GifLayer) baseLayer;
                            template.Transparency = gifLayer.getAlpha();
                        }
                        template.GalleryContentModel = baseLayer.getModel();
                    }
                }
                // The layer's x and y are fractions of the view size, converted here to pixels; x
                // 0.25 in an 800-pixel view gives 200.
                template.TopLeftPosition = new SerializablePoint((int) (baseLayer.getLayer().getX() * getMotionViewWidth()), (int) (baseLayer.getLayer().getY() * getMotionViewHeight()));
                templates.add(template);
            }
        }
        return templates;
    }

    public void addGifEntityFromTemplate(final GalleryContentModel contentModel, final int gifOutputWidth, final int gifOutputHeight, final Template template) {
        motionView.post(new Runnable() {
            @Override
            public void run() {
                Layer pLayer = new Layer();
                pLayer.setScale(template.ScaleFactor);
                pLayer.setFlipped(template.Flipped);
                pLayer.setRotationInDegrees(template.Rotation);

                GifLayer gifEntity;
                try {
                    // Same flow as addImageEntityFromTemplate, except that alpha is set before the
                    // layer is added and a decode failure is printed and drops the layer.
                    gifEntity = new GifLayer(pLayer, motionView.getWidth(), motionView.getHeight(), gifOutputWidth, gifOutputHeight, contentModel);
                    gifEntity.setAlpha(template.Transparency);
                    gifEntity.layerIndex = nextLayerIndex();
                    motionView.addEntityFromTemplate(gifEntity, template);
                    if (template.AnimationDirection == 0) {
                        gifEntity.animationDirection = 0;
                    } else {
                        gifEntity.animationDirection = template.AnimationDirection;
                        gifEntity.animationDuration = template.AnimationDuration;
                        gifEntity.saveAnimationStart();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Computes one animation frame in the background: it moves layers and sets visibility on the
     * task's thread, then hands the result to the fragment on the main thread. Static with a weak
     * reference so a running task does not keep a finished fragment alive.
     */
    private static class EntityAnimationTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Playback time in milliseconds that this pass renders, compared with each layer's
         * createdAt, modifiedAt and animationDuration.
         */
        private long startTime;
        private WeakReference<AddWatermarkFragment> fragmentRef;
        private List<BaseLayer> entities;

        EntityAnimationTask(long startTime, WeakReference<AddWatermarkFragment> fragmentRef) {
            this.startTime = startTime;
            this.fragmentRef = fragmentRef;
            // Takes the fragment's layer list when the task is created, so the fragment must still
            // exist at that moment.
            this.entities = fragmentRef.get().motionView.getEntities();
        }

        // Moves the entity along its animation path; returns true if its position changed
        private boolean animateEntity(BaseLayer baseLayer) {
            if (baseLayer.animationDirection == Constants.AnimationDirections.LeftToRight) {
                if (baseLayer.createdAt <= startTime && baseLayer.createdAt + baseLayer.animationDuration > startTime) {
                    long duration = startTime - baseLayer.createdAt;
                    if (duration > 10) {
                        // The rate from getAnimationProgress is multiplied by milliseconds, so it
                        // is in position units per millisecond.
                        float slope = baseLayer.getAnimationProgress();
                        baseLayer.getLayer().setX(baseLayer.getLayer().AnimationStartPointX + slope * duration);
                        return true;
                    } else {
                        baseLayer.getLayer().setX(baseLayer.getLayer().AnimationStartPointX);
                        return true;
                    }
                } else if (baseLayer.createdAt <= startTime) {
                    float slope = baseLayer.getAnimationProgress();
                    float x = baseLayer.getLayer().AnimationStartPointX + slope * baseLayer.animationDuration;
                    if (x != baseLayer.getLayer().getX()) {
                        baseLayer.getLayer().setX(x);
                        //apply changes only if not @ end point
                        return true;
                    }
                }
            } else if (baseLayer.animationDirection == Constants.AnimationDirections.RightToLeft) {
                if (baseLayer.createdAt <= startTime && baseLayer.createdAt + baseLayer.animationDuration > startTime) {
                    long duration = startTime - baseLayer.createdAt;
                    if (duration > 10) {
                        float slope = baseLayer.getAnimationProgress();
                        baseLayer.getLayer().setX(baseLayer.getLayer().AnimationStartPointX - slope * duration);
                        return true;
                    } else {
                        baseLayer.getLayer().setX(baseLayer.getLayer().AnimationStartPointX);
                        return true;
                    }
                } else if (baseLayer.createdAt <= startTime) {
                    float slope = baseLayer.getAnimationProgress();
                    float x = baseLayer.getLayer().AnimationStartPointX - slope * baseLayer.animationDuration;
                    if (x != baseLayer.getLayer().getX()) {
                        baseLayer.getLayer().setX(x);
                        //apply changes only if not @ end point
                        return true;
                    }
                }
            } else if (baseLayer.animationDirection == Constants.AnimationDirections.BottomToTop) {
                if (baseLayer.createdAt <= startTime && baseLayer.createdAt + baseLayer.animationDuration > startTime) {
                    long duration = startTime - baseLayer.createdAt;
                    if (duration > 10) {
                        float slope = baseLayer.getAnimationProgress();
                        // Bottom-to-top subtracts from y because screen y grows downward.
                        baseLayer.getLayer().setY(baseLayer.getLayer().AnimationStartPointY - slope * duration);
                        return true;
                    } else {
                        baseLayer.getLayer().setY(baseLayer.getLayer().AnimationStartPointY);
                        return true;
                    }
                } else if (baseLayer.createdAt <= startTime) {
                    float slope = baseLayer.getAnimationProgress();
                    float y = baseLayer.getLayer().AnimationStartPointY - slope * baseLayer.animationDuration;
                    if (y != baseLayer.getLayer().getY()) {
                        baseLayer.getLayer().setY(y);
                        //apply changes only if not @ end point
                        return true;
                    }
                }
            } else {
                // Any other non-zero direction moves down by adding to y.
                if (baseLayer.createdAt <= startTime && baseLayer.createdAt + baseLayer.animationDuration > startTime) {
                    long duration = startTime - baseLayer.createdAt;
                    if (duration > 10) {
                        float slope = baseLayer.getAnimationProgress();
                        baseLayer.getLayer().setY(baseLayer.getLayer().AnimationStartPointY + slope * duration);
                        return true;
                    } else {
                        baseLayer.getLayer().setY(baseLayer.getLayer().AnimationStartPointY);
                        return true;
                    }
                } else if (baseLayer.createdAt <= startTime) {
                    float slope = baseLayer.getAnimationProgress();
                    float y = baseLayer.getLayer().AnimationStartPointY + slope * baseLayer.animationDuration;
                    if (y != baseLayer.getLayer().getY()) {
                        baseLayer.getLayer().setY(y);
                        //apply changes only if not @ end point
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean changed = false;
            if (fragmentRef.get() != null && fragmentRef.get().motionView != null) {
                for (BaseLayer layer : entities) {
                    boolean hidden;
                    //if the entity has start and end time specified, obey them. Otherwise, it is always shown.
                    if (layer.createdAt != 0 || layer.modifiedAt != 0) {
                        // A 100 ms margin on both sides: for createdAt 2000 and modifiedAt 5000
                        // the layer shows from 1900 to 5100.
                        hidden = layer.createdAt - 100 > startTime || layer.modifiedAt + 100 < startTime;
                    } else {
                        hidden = false;
                    }
                    // Only shown, animated layers are moved; hidden layers keep their last
                    // position.
                    if (!hidden && layer.animationDirection != 0) {
                        changed |= animateEntity(layer);
                    }
                    // Once a change is found, the visibility comparison no longer alters the
                    // result, so it is skipped.
                    if (!changed) {
                        //update the entity display if it is hidden and was previously shown
                        //or is shown and was previously hidden
                        changed |= (!layer.visible != hidden);
                    }
                    layer.visible = !hidden;
                }
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            if (fragmentRef.get() != null && fragmentRef.get().motionView != null) {
                fragmentRef.get().lastAnimatedTime = startTime;
                fragmentRef.get().animating = false;
                if (fragmentRef.get().pendingAnimationTime != -1) {
                    fragmentRef.get().updateAnimation(fragmentRef.get().pendingAnimationTime);
                }
                if (changed) {
                    fragmentRef.get().motionView.invalidate();
                }
            }
        }
    }
}
