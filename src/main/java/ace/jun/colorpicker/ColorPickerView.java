/*
 * Builds a two-level color chooser: a row of top-level swatches whose click loads a ten-shade
 * palette into a row of pick swatches, plus an old/new preview pair and a 0–100 alpha seek bar.
 * Swatches keep their color in the drawing-cache background color, and the click listeners,
 * setColor and setOldColor read it back to decide which swatch shows the shared check icon. The
 * constructor runs initView, which inflates a portrait or landscape layout, loads the color
 * arrays, binds views, posts a size adjustment, wires listeners and paints the top row. Callers
 * then drive it through the public setters and getters.
 */
package ace.jun.colorpicker;

import ace.jun.prefs.AppController;
import ace.jun.simplepie.R;
import ace.jun.tool.DeviceUtils;
import ace.jun.tool.SwatchDrawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerView extends LinearLayout {

    private final String tag = "ColorPickerView";

    /**
     * Color reported by getColor; set by either click listener and by setOldColor.
     */
    private int selectedColor;
    /**
     * Last color passed to setColor, which includes every top-row click because that listener
     * calls setColor.
     */
    private int originalColor;
    private Resources resources;
    private View.OnClickListener colorClickListener;
    private View.OnClickListener pickClickListener;
    private SeekBar.OnSeekBarChangeListener alphaChangeListener;

    private LinearLayout colorContainer;
    private LinearLayout oldColorContainer;
    private LinearLayout newColorContainer;
    private LinearLayout pickContainer;
    private LinearLayout viewContainer;

    /**
     * Holds the 19 top-level swatches that setColor scans when placing the check icon.
     */
    private ImageView[] colorSwatches;
    /**
     * The ten pick swatches whose colors applyPalette replaces each time a top-level color is
     * chosen.
     */
    private ImageView[] pickSwatches;

    private ImageView newColorView;
    private ImageView oldColorView;

    private ImageView colorSwatch1;
    private ImageView colorSwatch2;
    private ImageView colorSwatch3;
    private ImageView colorSwatch4;
    private ImageView colorSwatch5;
    private ImageView colorSwatch6;
    private ImageView colorSwatch7;
    private ImageView colorSwatch8;
    private ImageView colorSwatch9;
    private ImageView colorSwatch10;
    private ImageView colorSwatch11;
    private ImageView colorSwatch12;
    private ImageView colorSwatch13;
    private ImageView colorSwatch14;
    private ImageView colorSwatch15;
    private ImageView colorSwatch16;
    private ImageView colorSwatch17;
    private ImageView colorSwatch18;
    private ImageView colorSwatch19;
    private ImageView colorSwatch20;

    /**
     * A single Drawable instance that moves between swatches; the loops clear it from every swatch
     * that does not match.
     */
    private Drawable checkIcon;

    /**
     * Its progress is an opacity percentage, because bindViews caps it at 100.
     */
    private SeekBar alphaBar;

    private ImageView pickSwatch1;
    private ImageView pickSwatch2;
    private ImageView pickSwatch3;
    private ImageView pickSwatch4;
    private ImageView pickSwatch5;
    private ImageView pickSwatch6;
    private ImageView pickSwatch7;
    private ImageView pickSwatch8;
    private ImageView pickSwatch9;
    private ImageView pickSwatch10;

    /**
     * The 19 top-level colors; index i in setColor selects the i-th shade array, so both orders
     * must match.
     */
    private int[] materialColors;
    private int[] redColors;
    private int[] pinkColors;
    private int[] purpleColors;
    private int[] deepPurpleColors;
    private int[] indigoColors;
    private int[] blueColors;
    private int[] lightBlueColors;
    private int[] cyanColors;
    private int[] tealColors;
    private int[] greenColors;
    private int[] lightGreenColors;
    private int[] limeColors;
    private int[] yellowColors;
    private int[] amberColors;
    private int[] orangeColors;
    private int[] deepOrangeColors;
    private int[] brownColors;
    private int[] greyColors;
    private int[] blueGreyColors;

    /**
     * Chains to the three-argument constructor, which already sets resources and builds the whole
     * view.
     */
    public ColorPickerView(Context context) {
        this(context, null);
        resources = context.getResources();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        resources = context.getResources();
    }

    /**
     * The listeners are created before initView so that bindListeners has non-null objects to
     * attach.
     */
    public ColorPickerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        colorClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The color comes from the drawing-cache background color that
                // setSwatchBackgrounds stored, not from the drawn background.
                int color = v.getDrawingCacheBackgroundColor();
                selectedColor = color;
                newColorView.setBackgroundColor(color);

                // Swaps the pick row to this color's shades and moves the top-row check; it also
                // overwrites originalColor.
                setColor(color);

                // With the bar shown, progress 40 gives preview alpha 0.4; with it hidden the
                // preview is always fully opaque.
                if (alphaBar.getVisibility() == VISIBLE) {
                    newColorView.setAlpha(alphaBar.getProgress()/100f);
                } else {
                    newColorView.setAlpha(1.0f);
                }

                // Runs after the palette swap, so a pick swatch whose shade equals the tapped
                // top-level color gets the check.
                for (ImageView iv : pickSwatches) {
                    if (color == iv.getDrawingCacheBackgroundColor()) {
                        iv.setImageDrawable(checkIcon);
                    } else {
                        iv.setImageDrawable(null);
                    }
                }
            }
        };

        // Unlike the top-row listener, this does not call setColor, so the palette and
        // originalColor stay unchanged.
        pickClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int color = v.getDrawingCacheBackgroundColor();
                selectedColor = color;
                newColorView.setBackgroundColor(color);

                if (alphaBar.getVisibility() == VISIBLE) {
                    newColorView.setAlpha(alphaBar.getProgress()/100f);
                } else {
                    newColorView.setAlpha(1.0f);
                }

                // Matches by view id rather than by color, so only the tapped swatch is checked
                // even if two shades are equal.
                for (ImageView iv : pickSwatches) {
                    if (v.getId() == iv.getId()) {
                        iv.setImageDrawable(checkIcon);
                    } else {
                        iv.setImageDrawable(null);
                    }
                }
            }
        };

        alphaChangeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the preview; setProgress calls from setSeekAlpha arrive
                // with fromUser false and are ignored here.
                if (fromUser) {
                    newColorView.setAlpha(progress/100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        };

        // Must be set before initView, since loadResources reads the color arrays and drawable
        // from it.
        resources = context.getResources();

        initView();

    }


    /**
     * The order matters: loadResources allocates the swatch arrays that bindViews fills, and
     * bindViews must find the views before the other steps touch them.
     */
    private void initView() {
        //inflate layout
        if (DeviceUtils.isPortrait(getContext())) {
            inflate(getContext(), R.layout.colorpicker_layout, this);
        } else {
            //取得可見高度來設定minimum高度
            Rect bounds = new Rect();
            // Landscape uses the visible area of the host activity's window, obtained through
            // AppController; a 1000-pixel visible height sets a minimum height of 900.
            AppController.getInstance(getContext()).getActivity().getWindow()
                    .getDecorView().getWindowVisibleDisplayFrame(bounds);
            this.setMinimumHeight((int) (bounds.height() * 0.9f));

            inflate(getContext(), R.layout.colorpickerland_layout, this);
        }


        // Each step below dereferences fields set by the step before it, so none of them can be
        // reordered freely.
        loadResources();
        bindViews();
        adjustLayoutSize();
        bindListeners();
        setSwatchBackgrounds();
    }

    /**
     * The palette must have at least ten entries; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void applyPalette(int[] palette) {
        pickSwatch1.setBackgroundColor(palette[0]);
        pickSwatch2.setBackgroundColor(palette[1]);
        pickSwatch3.setBackgroundColor(palette[2]);
        pickSwatch4.setBackgroundColor(palette[3]);
        pickSwatch5.setBackgroundColor(palette[4]);
        pickSwatch6.setBackgroundColor(palette[5]);
        pickSwatch7.setBackgroundColor(palette[6]);
        pickSwatch8.setBackgroundColor(palette[7]);
        pickSwatch9.setBackgroundColor(palette[8]);
        pickSwatch10.setBackgroundColor(palette[9]);

        // These stored values, not the backgrounds, are what the click listeners and setOldColor
        // compare against.
        pickSwatch1.setDrawingCacheBackgroundColor(palette[0]);
        pickSwatch2.setDrawingCacheBackgroundColor(palette[1]);
        pickSwatch3.setDrawingCacheBackgroundColor(palette[2]);
        pickSwatch4.setDrawingCacheBackgroundColor(palette[3]);
        pickSwatch5.setDrawingCacheBackgroundColor(palette[4]);
        pickSwatch6.setDrawingCacheBackgroundColor(palette[5]);
        pickSwatch7.setDrawingCacheBackgroundColor(palette[6]);
        pickSwatch8.setDrawingCacheBackgroundColor(palette[7]);
        pickSwatch9.setDrawingCacheBackgroundColor(palette[8]);
        pickSwatch10.setDrawingCacheBackgroundColor(palette[9]);
    }

    /**
     * Each array comes from a resource, so its contents and length depend on the resource files,
     * not on this code.
     */
    private void loadResources() {
        this.materialColors = resources.getIntArray(R.array.colors_material);
        this.redColors = resources.getIntArray(R.array.colors_red);
        this.pinkColors = resources.getIntArray(R.array.colors_pink);
        this.purpleColors = resources.getIntArray(R.array.colors_purple);
        this.deepPurpleColors = resources.getIntArray(R.array.colors_deeppurple);
        this.indigoColors = resources.getIntArray(R.array.colors_indigo);
        this.blueColors = resources.getIntArray(R.array.colors_blue);
        this.lightBlueColors = resources.getIntArray(R.array.colors_lightblue);
        this.cyanColors = resources.getIntArray(R.array.colors_cyan);
        this.tealColors = resources.getIntArray(R.array.colors_teal);
        this.greenColors = resources.getIntArray(R.array.colors_green);
        this.lightGreenColors = resources.getIntArray(R.array.colors_lightgreen);
        this.limeColors = resources.getIntArray(R.array.colors_lime);
        this.yellowColors = resources.getIntArray(R.array.colors_yellow);
        this.amberColors = resources.getIntArray(R.array.colors_amber);
        this.orangeColors = resources.getIntArray(R.array.colors_orange);
        this.deepOrangeColors = resources.getIntArray(R.array.colors_deeporange);
        this.brownColors = resources.getIntArray(R.array.colors_brown);
        this.greyColors = resources.getIntArray(R.array.colors_grey);
        this.blueGreyColors = resources.getIntArray(R.array.colors_bluegrey);

        // Arrays sized to match the assignments in bindViews: 19 top-level slots and ten pick
        // slots.
        colorSwatches = new ImageView[19];
        pickSwatches = new ImageView[10];
        // Built once and shared by all swatches through the check loops.
        checkIcon = DeviceUtils.createShadowDrawable(getContext(), resources.getDrawable(R.drawable.ic_check_white_48dp), 0xffffffff);

    }

    /**
     * Works for either inflated layout only if both define every id looked up here; a missing id
     * leaves a null field and a later NullPointerException.
     */
    private void bindViews() {
        colorContainer = (LinearLayout) findViewById(R.id.ll_colorcontainer);
        pickContainer = (LinearLayout) findViewById(R.id.ll_pickcontainer);
        viewContainer = (LinearLayout) findViewById(R.id.ll_viewcontainer);

        oldColorContainer = (LinearLayout) findViewById(R.id.ll_oldcolor);
        newColorContainer = (LinearLayout) findViewById(R.id.ll_newcolor);
        newColorView = (ImageView) findViewById(R.id.newcolor);
        oldColorView = (ImageView) findViewById(R.id.oldcolor);


        colorSwatch1 = (ImageView) findViewById(R.id.color1);
        colorSwatch2 = (ImageView) findViewById(R.id.color2);
        colorSwatch3 = (ImageView) findViewById(R.id.color3);
        colorSwatch4 = (ImageView) findViewById(R.id.color4);
        colorSwatch5 = (ImageView) findViewById(R.id.color5);
        colorSwatch6 = (ImageView) findViewById(R.id.color6);
        colorSwatch7 = (ImageView) findViewById(R.id.color7);
        colorSwatch8 = (ImageView) findViewById(R.id.color8);
        colorSwatch9 = (ImageView) findViewById(R.id.color9);
        colorSwatch10 = (ImageView) findViewById(R.id.color10);
        colorSwatch11 = (ImageView) findViewById(R.id.color11);
        colorSwatch12 = (ImageView) findViewById(R.id.color12);
        colorSwatch13 = (ImageView) findViewById(R.id.color13);
        colorSwatch14 = (ImageView) findViewById(R.id.color14);
        colorSwatch15 = (ImageView) findViewById(R.id.color15);
        colorSwatch16 = (ImageView) findViewById(R.id.color16);
        colorSwatch17 = (ImageView) findViewById(R.id.color17);
        colorSwatch18 = (ImageView) findViewById(R.id.color18);
        colorSwatch19 = (ImageView) findViewById(R.id.color19);
        colorSwatch20 = (ImageView) findViewById(R.id.color20);

        pickSwatch1 = (ImageView) findViewById(R.id.pick1);
        pickSwatch2 = (ImageView) findViewById(R.id.pick2);
        pickSwatch3 = (ImageView) findViewById(R.id.pick3);
        pickSwatch4 = (ImageView) findViewById(R.id.pick4);
        pickSwatch5 = (ImageView) findViewById(R.id.pick5);
        pickSwatch6 = (ImageView) findViewById(R.id.pick6);
        pickSwatch7 = (ImageView) findViewById(R.id.pick7);
        pickSwatch8 = (ImageView) findViewById(R.id.pick8);
        pickSwatch9 = (ImageView) findViewById(R.id.pick9);
        pickSwatch10 = (ImageView) findViewById(R.id.pick10);

        // The arrays let the listeners and setters loop over swatches instead of naming each
        // field.
        colorSwatches[0] = colorSwatch1;
        colorSwatches[1] = colorSwatch2;
        colorSwatches[2] = colorSwatch3;
        colorSwatches[3] = colorSwatch4;
        colorSwatches[4] = colorSwatch5;
        colorSwatches[5] = colorSwatch6;
        colorSwatches[6] = colorSwatch7;
        colorSwatches[7] = colorSwatch8;
        colorSwatches[8] = colorSwatch9;
        colorSwatches[9] = colorSwatch10;
        colorSwatches[10] = colorSwatch11;
        colorSwatches[11] = colorSwatch12;
        colorSwatches[12] = colorSwatch13;
        colorSwatches[13] = colorSwatch14;
        colorSwatches[14] = colorSwatch15;
        colorSwatches[15] = colorSwatch16;
        colorSwatches[16] = colorSwatch17;
        colorSwatches[17] = colorSwatch18;
        colorSwatches[18] = colorSwatch19;

        pickSwatches[0] = pickSwatch1;
        pickSwatches[1] = pickSwatch2;
        pickSwatches[2] = pickSwatch3;
        pickSwatches[3] = pickSwatch4;
        pickSwatches[4] = pickSwatch5;
        pickSwatches[5] = pickSwatch6;
        pickSwatches[6] = pickSwatch7;
        pickSwatches[7] = pickSwatch8;
        pickSwatches[8] = pickSwatch9;
        pickSwatches[9] = pickSwatch10;

        // Setting the maximum to 100 makes progress map directly to alpha: progress 75 becomes
        // 0.75 in the listeners.
        alphaBar = (SeekBar) findViewById(R.id.alpha);
        alphaBar.setMax(100);


        //set border background
        newColorContainer.setBackground(new BorderDrawable((int)DeviceUtils.dipToPixels(resources, 7.5f)));
        // Each preview container gets a border whose size is 7.5 dp converted to pixels for this
        // screen.
        oldColorContainer.setBackground(new BorderDrawable((int)DeviceUtils.dipToPixels(resources, 7.5f)));
    }

    /**
     * Sizes are set from measured dimensions, keeping the grids in fixed proportions.
     */
    private void adjustLayoutSize() {

        // Posting defers the work until after the first layout pass, when getWidth and getHeight
        // return real sizes instead of zero.
        post(new Runnable() {
            @Override
            public void run() {
                if (DeviceUtils.isPortrait(getContext())) {
                    // heights follow each container's width

                    ViewGroup.LayoutParams params1 = colorContainer.getLayoutParams();
                    // Integer division happens first: a width of 503 gives 503/5 = 100, times 4 =
                    // 400.
                    params1.height = colorContainer.getWidth() / 5 * 4;
                    colorContainer.setLayoutParams(params1);

                    ViewGroup.LayoutParams params2 = pickContainer.getLayoutParams();
                    // A 500-pixel width gives a pick row 200 pixels high.
                    params2.height = pickContainer.getWidth() / 5 * 2;

                    pickContainer.setLayoutParams(params2);
                    ViewGroup.LayoutParams params3 = viewContainer.getLayoutParams();
                    // A 500-pixel width gives a preview strip 71 pixels high, after truncation of
                    // 500/7.
                    params3.height = viewContainer.getWidth() / 7;
                    viewContainer.setLayoutParams(params3);
                } else {
                    // widths follow the color container's height

                    ViewGroup.LayoutParams params1 = colorContainer.getLayoutParams();
                    // In landscape every width is derived from the color container's height: a
                    // height of 400 gives a width of 400/4*5 = 500.
                    params1.width = colorContainer.getHeight() / 4 * 5;
                    colorContainer.setLayoutParams(params1);

                    ViewGroup.LayoutParams params2 = pickContainer.getLayoutParams();
                    // With a 400-pixel height this gives 160, and the preview strip below gets
                    // 400/7 = 57.
                    params2.width = colorContainer.getHeight() / 5 * 2;
                    pickContainer.setLayoutParams(params2);

                    ViewGroup.LayoutParams params3 = viewContainer.getLayoutParams();
                    params3.width = colorContainer.getHeight() / 7;
                    viewContainer.setLayoutParams(params3);
                }
            }
        });


    }

    /**
     * The materialColors array must have at least 19 entries; SwatchDrawable draws the swatch
     * while the cache color carries its value.
     */
    private void setSwatchBackgrounds() {
        colorSwatch1.setBackground(new SwatchDrawable(materialColors[0]));
        colorSwatch2.setBackground(new SwatchDrawable(materialColors[1]));
        colorSwatch3.setBackground(new SwatchDrawable(materialColors[2]));
        colorSwatch4.setBackground(new SwatchDrawable(materialColors[3]));
        colorSwatch5.setBackground(new SwatchDrawable(materialColors[4]));
        colorSwatch6.setBackground(new SwatchDrawable(materialColors[5]));
        colorSwatch7.setBackground(new SwatchDrawable(materialColors[6]));
        colorSwatch8.setBackground(new SwatchDrawable(materialColors[7]));
        colorSwatch9.setBackground(new SwatchDrawable(materialColors[8]));
        colorSwatch10.setBackground(new SwatchDrawable(materialColors[9]));
        colorSwatch11.setBackground(new SwatchDrawable(materialColors[10]));
        colorSwatch12.setBackground(new SwatchDrawable(materialColors[11]));
        colorSwatch13.setBackground(new SwatchDrawable(materialColors[12]));
        colorSwatch14.setBackground(new SwatchDrawable(materialColors[13]));
        colorSwatch15.setBackground(new SwatchDrawable(materialColors[14]));
        colorSwatch16.setBackground(new SwatchDrawable(materialColors[15]));
        colorSwatch17.setBackground(new SwatchDrawable(materialColors[16]));
        colorSwatch18.setBackground(new SwatchDrawable(materialColors[17]));
        colorSwatch19.setBackground(new SwatchDrawable(materialColors[18]));

        // Stores the value that colorClickListener and setColor's check loop read back.
        colorSwatch1.setDrawingCacheBackgroundColor(materialColors[0]);
        colorSwatch2.setDrawingCacheBackgroundColor(materialColors[1]);
        colorSwatch3.setDrawingCacheBackgroundColor(materialColors[2]);
        colorSwatch4.setDrawingCacheBackgroundColor(materialColors[3]);
        colorSwatch5.setDrawingCacheBackgroundColor(materialColors[4]);
        colorSwatch6.setDrawingCacheBackgroundColor(materialColors[5]);
        colorSwatch7.setDrawingCacheBackgroundColor(materialColors[6]);
        colorSwatch8.setDrawingCacheBackgroundColor(materialColors[7]);
        colorSwatch9.setDrawingCacheBackgroundColor(materialColors[8]);
        colorSwatch10.setDrawingCacheBackgroundColor(materialColors[9]);
        colorSwatch11.setDrawingCacheBackgroundColor(materialColors[10]);
        colorSwatch12.setDrawingCacheBackgroundColor(materialColors[11]);
        colorSwatch13.setDrawingCacheBackgroundColor(materialColors[12]);
        colorSwatch14.setDrawingCacheBackgroundColor(materialColors[13]);
        colorSwatch15.setDrawingCacheBackgroundColor(materialColors[14]);
        colorSwatch16.setDrawingCacheBackgroundColor(materialColors[15]);
        colorSwatch17.setDrawingCacheBackgroundColor(materialColors[16]);
        colorSwatch18.setDrawingCacheBackgroundColor(materialColors[17]);
        colorSwatch19.setDrawingCacheBackgroundColor(materialColors[18]);
    }

    /**
     * All top-row swatches share one listener and all pick swatches share another; each listener
     * tells swatches apart only by the clicked view.
     */
    private void bindListeners() {
        colorSwatch1.setOnClickListener(colorClickListener);
        colorSwatch2.setOnClickListener(colorClickListener);
        colorSwatch3.setOnClickListener(colorClickListener);
        colorSwatch4.setOnClickListener(colorClickListener);
        colorSwatch5.setOnClickListener(colorClickListener);
        colorSwatch6.setOnClickListener(colorClickListener);
        colorSwatch7.setOnClickListener(colorClickListener);
        colorSwatch8.setOnClickListener(colorClickListener);
        colorSwatch9.setOnClickListener(colorClickListener);
        colorSwatch10.setOnClickListener(colorClickListener);
        colorSwatch11.setOnClickListener(colorClickListener);
        colorSwatch12.setOnClickListener(colorClickListener);
        colorSwatch13.setOnClickListener(colorClickListener);
        colorSwatch14.setOnClickListener(colorClickListener);
        colorSwatch15.setOnClickListener(colorClickListener);
        colorSwatch16.setOnClickListener(colorClickListener);
        colorSwatch17.setOnClickListener(colorClickListener);
        colorSwatch18.setOnClickListener(colorClickListener);
        colorSwatch19.setOnClickListener(colorClickListener);

        pickSwatch1.setOnClickListener(pickClickListener);
        pickSwatch2.setOnClickListener(pickClickListener);
        pickSwatch3.setOnClickListener(pickClickListener);
        pickSwatch4.setOnClickListener(pickClickListener);
        pickSwatch5.setOnClickListener(pickClickListener);
        pickSwatch6.setOnClickListener(pickClickListener);
        pickSwatch7.setOnClickListener(pickClickListener);
        pickSwatch8.setOnClickListener(pickClickListener);
        pickSwatch9.setOnClickListener(pickClickListener);
        pickSwatch10.setOnClickListener(pickClickListener);

        // Attached after the views are bound; the listener writes to newColorView, so that field
        // must already be set.
        alphaBar.setOnSeekBarChangeListener(alphaChangeListener);
    }

    /**
     * Both click listeners read this visibility: when hidden, a click shows the new color fully
     * opaque whatever the bar's progress.
     */
    public void setAlphaVisibility(int visibility) {
        alphaBar.setVisibility(visibility);
    }

    public int getColor() {
        return selectedColor;
    }

    /**
     * Returns 0 to 100 from the seek bar, not an 8-bit alpha.
     */
    public int getColorAlpha() {
        return alphaBar.getProgress();
    }

    public int getOriginalColor() {
        return originalColor;
    }

    /**
     * The checks run in array order, so if materialColors holds a duplicate color, the first index
     * wins. A color matching no entry leaves the pick row's current palette in place.
     */
    public void setColor(int color) {

        originalColor = color;

        // Equality is exact on the full ARGB int, so a top-level color with a different alpha byte
        // finds no palette.
        if (color == materialColors[0]) {
            applyPalette(redColors);
        } else if (color == materialColors[1]) {
            applyPalette(pinkColors);
        } else if (color == materialColors[2]) {
            applyPalette(purpleColors);
        } else if (color == materialColors[3]) {
            applyPalette(deepPurpleColors);
        } else if (color == materialColors[4]) {
            applyPalette(indigoColors);
        } else if (color == materialColors[5]) {
            applyPalette(blueColors);
        } else if (color == materialColors[6]) {
            applyPalette(lightBlueColors);
        } else if (color == materialColors[7]) {
            applyPalette(cyanColors);
        } else if (color == materialColors[8]) {
            applyPalette(tealColors);
        } else if (color == materialColors[9]) {
            applyPalette(greenColors);
        } else if (color == materialColors[10]) {
            applyPalette(lightGreenColors);
        } else if (color == materialColors[11]) {
            applyPalette(limeColors);
        } else if (color == materialColors[12]) {
            applyPalette(yellowColors);
        } else if (color == materialColors[13]) {
            applyPalette(amberColors);
        } else if (color == materialColors[14]) {
            applyPalette(orangeColors);
        } else if (color == materialColors[15]) {
            applyPalette(deepOrangeColors);
        } else if (color == materialColors[16]) {
            applyPalette(brownColors);
        } else if (color == materialColors[17]) {
            applyPalette(greyColors);
        } else if (color == materialColors[18]) {
            applyPalette(blueGreyColors);
        }

        // Only top-row swatches whose stored color equals the argument are checked; all the others
        // are cleared.
        for (ImageView iv : colorSwatches) {
            if (color == iv.getDrawingCacheBackgroundColor()) {
                iv.setImageDrawable(checkIcon);
            } else {
                iv.setImageDrawable(null);
            }
        }
    }


    /**
     * Uses the same percent scale as the seek bar, so 50 gives both previews half opacity.
     */
    public void setColorAlpha(int currentAlpha) {
        newColorView.setAlpha(currentAlpha/100f);
        oldColorView.setAlpha(currentAlpha/100f);
    }


    /**
     * Sets the starting color shown in both previews and marks the matching shade, without
     * touching originalColor or the palette.
     */
    public void setOldColor(int color) {
        selectedColor = color;

        newColorView.setBackgroundColor(color);
        oldColorView.setBackgroundColor(color);

        // This only finds a match if setColor has already loaded a palette containing the color;
        // otherwise every pick swatch is cleared.
        for (ImageView iv : pickSwatches) {
            if (color == iv.getDrawingCacheBackgroundColor()) {
                iv.setImageDrawable(checkIcon);
            } else {
                iv.setImageDrawable(null);
            }
        }
    }


    /**
     * A change made from code does not reach the previews through alphaChangeListener, so callers
     * also call setColorAlpha.
     */
    public void setSeekAlpha(int configAlpha) {
        alphaBar.setProgress(configAlpha);
    }
}
