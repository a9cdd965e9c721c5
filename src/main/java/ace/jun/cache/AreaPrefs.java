package ace.jun.cache;

import ace.jun.prefs.AppController;
import ace.jun.simplepie.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.DeviceUtils;

import android.content.Context;

import java.io.File;

/**
 * Keeps pie and area settings as fixed-size int arrays and persists each array as an
 * underscore-separated text file under SimplePieData in the app's files directory.
 */
public class AreaPrefs {

    private Context context;
    private String dataDir;
    // array to  hold all generically declared data for each of the default areas
    private int[] areaData;
    // array to  hold all generically declared data for the pie
    private int[] pieData;

    /**
     * The arrays stay all zero until load, loadAreaData or loadPieData fills them.
     */
    public AreaPrefs(Context context)
    {
        this.context = context;
        // init method
        initArrays();
    }

    public void initArrays()
    {
        /* initialize the pie and area datas */
        pieData = new int[37];
        // These lengths fix the file layout: save writes every slot and load reads exactly this
        // many parts, so a saved file with fewer parts makes loading throw.
        areaData = new int[38];

        /* get the apps data directory */
        dataDir = context.getFilesDir().toString();
    }
    private void setDefaultPieData()
    {
        // Slot 36 is not set here and keeps its initial zero.
        pieData[0] = 0;
        pieData[1] = 1;
        pieData[2] = 0;
        pieData[3] = 2;
        pieData[4] = 6;
        pieData[5] = 1;
        pieData[6] = 2;
        pieData[7] = 1;

          /* general & background */
        // pieSize
        pieData[8] = context.getResources().getDimensionPixelSize(R.dimen.pie_default_size);
        // pie inner size
        pieData[9] = context.getResources().getDimensionPixelSize(R.dimen.pie_default_innersize);
        pieData[10] = 30;
        pieData[11] = 20;
        pieData[12] = 600;

        /* colors and percentages */
        pieData[13] = context.getResources().getColor(R.color.color_grey50);
        pieData[15] = context.getResources().getColor(R.color.color_lightblue500);
        pieData[21] = context.getResources().getColor(R.color.color_grey500);
        pieData[22] = context.getResources().getColor(R.color.color_lightblue500);
        pieData[17] = 100;
        pieData[18] = 100;
        pieData[16] = context.getResources().getColor(R.color.color_grey50);
        pieData[20] = 100;
        pieData[24] = context.getResources().getColor(R.color.color_grey500);
        pieData[14] = context.getResources().getColor(R.color.color_lightblue900);
        pieData[19] = 100;
        pieData[23] = context.getResources().getColor(R.color.color_lightblue500);

        pieData[25] = 1;
        pieData[26] = 1;
        pieData[27] = 0;
        pieData[28] = 1;
        // time text size
        pieData[29] = context.getResources().getDimensionPixelSize(R.dimen.pietime_text_size);
        pieData[30] = context.getResources().getColor(R.color.color_grey50);
        pieData[31] = 100;
        pieData[32] = context.getResources().getColor(R.color.color_grey500);
        pieData[33] = context.getResources().getColor(R.color.color_lightblue500);
        pieData[34] = 100;
        pieData[35] = context.getResources().getColor(R.color.color_lightblue500);

    }

    // method to  set the default data for the areas.  This can be used to  change them should it be required.
    private void setDefaultAreaData()
    {
        int smallH = context.getResources().getDimensionPixelSize(R.dimen.area_default_height);
        int smallW = context.getResources().getDimensionPixelSize(R.dimen.area_default_width);
        int bigH = context.getResources().getDimensionPixelSize(R.dimen.area_defaultbottom_height);
        int bigW = context.getResources().getDimensionPixelSize(R.dimen.area_defaultbottom_width);
        int cornerH =  context.getResources().getDimensionPixelSize(R.dimen.area_corner_defalut_size);
        int cornerW =  context.getResources().getDimensionPixelSize(R.dimen.area_corner_defalut_weight);

        // All 38 slots are set here; the screen-based values are computed once and then saved.
        areaData[0] = 0;
        areaData[1] = 0;
        areaData[2] = 8;
        areaData[6] = smallH;
        areaData[7] = smallW;
        // Half the display height of the activity held by AppController when defaults are built;
        // for example, a 1920-pixel-tall display gives 960.
        areaData[8] =  DeviceUtils.getDisplayHeight(AppController.getInstance(context).getActivity())/2;
        areaData[9] = smallH;
        areaData[10] = smallW;
        areaData[11] =  DeviceUtils.getDisplayHeight(AppController.getInstance(context).getActivity())/2;
        areaData[12] = bigH;
        areaData[13] = bigW;
        areaData[14] =  DeviceUtils.getDisplayWidth(AppController.getInstance(context).getActivity())/2;

        areaData[3] = 0;
        areaData[4] = 0;
        areaData[5] = 8;
        areaData[15] = smallH;
        areaData[16] = smallW;
        areaData[17] =  DeviceUtils.getDisplayWidth(AppController.getInstance(context).getActivity())/2;
        areaData[18] = smallH;
        areaData[19] = smallW;
        areaData[20] =  DeviceUtils.getDisplayWidth(AppController.getInstance(context).getActivity())/2;
        areaData[21] = bigH;
        areaData[22] = bigW;
        areaData[23] =  DeviceUtils.getDisplayHeight(AppController.getInstance(context).getActivity())/2;

        areaData[24] = 8;
        areaData[25] = 8;
        areaData[26] = 0;
        areaData[27] = 8;
        areaData[28] = 8;
        areaData[29] = 8;
        areaData[30] = 0;
        areaData[31] = 8;

        /* corner areas */
        areaData[32] = cornerH;
        areaData[33] = cornerH;
        areaData[34] = cornerW;

        areaData[35] = cornerH;
        areaData[36] = cornerH;
        areaData[37] = cornerW;

    }

    /**This method returns the exsiting data for the specified area
     * @param areaID ID of the wanted area
     * @return returns the int value requested
     */
    public int getArea(int areaID)
    {
        // There is no bounds check: an ID outside 0 to 37 throws ArrayIndexOutOfBoundsException.
        return areaData[areaID];
    }

    /**This method loads the data for both the existing Areas
     *
     */
    public void load()
    {
        /* ensure our data directory exists, if not create it */
        DeviceUtils.ensureDirectoryPath(dataDir + "/SimplePieData/");

        /* load the area data */
        File aData = new File(dataDir + "/SimplePieData/adata");
        File pData = new File(dataDir + "/SimplePieData/pdata");

        AppLog.debug("1",aData.getPath());
        AppLog.debug("2",pData.getPath());

        // Defaults are built and written only when a file is missing. An existing file is not read
        // here, so call loadAreaData or loadPieData for saved values.
        if(!aData.exists())
        {
            /* load the default data */
            setDefaultAreaData();
            /* save the area data for next time */
            saveAreaData();
        }

        if(!pData.exists()) {
            /* load the default data */
            setDefaultPieData();
            /* save the pie data for next time */
            savePieData();
        }
    }

    /**This method allows any areas predefined data to be changed.  Along with this method is the saveAreaData method
     * which must be called to update the data.
     * @param areaID ID of the wanted area
     * @param data the new value to  replace the existing value
     */
    public void setArea(int areaID, int data)
    {
        // This changes memory only; saveAreaData persists it.
        areaData[areaID] = data;
    }

    public int getPie(int pieConst) {
        // Valid indexes are 0 to 36; anything else throws.
        return pieData[pieConst];
    }

    /**This method saves all area data currently stored
     * NOTE: must be called for the saved data to be updated
     */
    public void saveAreaData()
    {
        String strData = "";
        // Every value is followed by "_", so {0, 1, 8} becomes "0_1_8_". split drops the trailing
        // empty part, so the part count equals the array length.
        for(int pData : areaData)
        {
            strData	=	strData + pData + "_";
        }
        DeviceUtils.writeTextFile(dataDir + "/SimplePieData/adata", strData);
    }

    /**This method allows any previous predefined pie data to be changed.  Along with this method is the savePieData method
     * which must be called to save any data changed.
     * @param pieConst holds the const identifier for the data to be changed
     * @param data the new value to  replace the existing value
     */
    public void setPie(int pieConst, int data) {
        pieData[pieConst] = data;
    }

    /**This method allows the existing area data to be loaded
     */
    public void loadAreaData()
    {
        // Extra parts are ignored. Too few parts throw ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException, possibly after earlier slots were already
        // overwritten.
        String[] strDatas = DeviceUtils.readTextFile(dataDir + "/SimplePieData/adata").split("_");
        for(int cnt = 0;cnt<areaData.length;cnt++)
        {
            areaData[cnt]= Integer.parseInt(strDatas[cnt]);
            AppLog.debug(cnt+ "readAreaDatas",""+ areaData[cnt]);
        }
    }

    /**This method is used to  save or update the data stored in the pie array
     * @note must be called for the changed data to be saved
     */
    public void savePieData() {
        String strData = "";
        for (int pData : pieData) {
            strData = strData + pData + "_";
        }
        DeviceUtils.writeTextFile(dataDir + "/SimplePieData/pdata", strData);
    }
    /**This method is used to  load in the existing pie data for the app
     */
    public void loadPieData() {
        // Same format and failure cases as loadAreaData, with 37 parts expected.
        String[] strDatas = DeviceUtils.readTextFile(dataDir + "/SimplePieData/pdata").split("_");
        for (int cnt = 0; cnt < pieData.length; cnt++) {
            pieData[cnt] = Integer.parseInt(strDatas[cnt]);
            AppLog.debug(cnt + "readNavdiDatas", "" + pieData[cnt]);
        }
    }

    public String getDataDir(){
        // Ends with a separator, so a file name can be appended directly.
        return dataDir + "/SimplePieData/";
    }

    public File getPieFile() {
        // The same path that savePieData writes and loadPieData reads.
        return new File(dataDir + "/SimplePieData/pdata");
    }

    public File getAreaFile() {
        return new File(dataDir + "/SimplePieData/adata");
    }
}
