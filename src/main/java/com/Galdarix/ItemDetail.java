/*
 * Shows a detail screen for one entry picked by a three-number index received in the intent. The
 * index addresses parallel static tables that supply two pictures, a web link and a swipeable
 * photo set for that entry. onCreate stores the index in a static field and sets the two pictures,
 * using the 800-pixel table variants only when the display is exactly 800 pixels wide. The click
 * handlers then reuse the stored index to open the link, start the next activity with the index
 * attached, or open a popup gallery whose adapter serves the photo list and whose selection
 * listener redraws a row of page dots. Back, from either the key or the on-screen button, closes
 * an open popup before it leaves the screen.
 */
package com.galdarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ItemDetail extends Activity {
	/**
	 * Extra key under which click_exp passes the stored index array to the next activity.
	 */
	public static final String EXP = "exp";
    /**
     * Index triple shared by every handler: element 0 picks the outer table row, element 1 the
     * middle row and element 2 the innermost entry. Because it is static, it outlives the activity
     * instance, so a later launch without the extra reuses the last stored index.
     */
    private static int[] selectedItem;
    /**
     * Link per entry, indexed as webAddr[a][b][c] with a, b and c taken from selectedItem;
     * click_web opens the string at that slot. Several slots repeat the same listing page.
     * Example: index {0,3,0} selects the single link in the group at [0][3].
     */
    private static final String[][][] webAddr = {
    	{{"http://m.vendor.example/cn/consumer/cooling/relative_door_refrigrator/", 
    	"http://m.vendor.example/cn/consumer/cooling/relative_door_refrigrator/201107/t20110706_21665.shtml", 
    	"http://m.vendor.example/cn/consumer/cooling/relative_door_refrigrator/201107/t20110706_21666.shtml"},
    	{"http://m.vendor.example/cn/consumer/cooling/three_door_refrigerator/201107/t20110706_21654.shtml",
    	"http://m.vendor.example/cn/consumer/cooling/three_door_refrigerator/201107/t20110706_21653.shtml",
    	"http://m.vendor.example/cn/consumer/cooling/three_door_refrigerator/"},
    	{"http://m.vendor.example/cn/consumer/cooling/two_door_refrigerator/",
    	"http://m.vendor.example/cn/consumer/cooling/two_door_refrigerator/",
    	"http://m.vendor.example/cn/consumer/cooling/two_door_refrigerator/"},
    	{"http://m.vendor.example/cn/consumer/cooling/ice_bar/201107/t20110708_22278.shtml"},
    	{"http://m.vendor.example/cn/consumer/cooling/multi_door_refrigerator/201108/t20110826_55618.shtml",
    	"http://m.vendor.example/cnmobile/consumer/cooling/multi_door_refrigerator/201112/t20111231_96955.shtml",
    	"http://m.vendor.example/cn/consumer/cooling/multi_door_refrigerator/"}},
    	
    	{{"http://m.vendor.example/cn/consumer/laundry/drum_laundry/201207/t20120713_137426.shtml",
    	"http://m.vendor.example/cn/consumer/laundry/drum_laundry/201202/t20120229_111565.shtml",
    	"http://m.vendor.example/cn/consumer/laundry/drum_laundry/201207/t20120712_137163.shtml"},
    	{"http://m.vendor.example/cn/consumer/laundry/washing_laundry/",
    	"http://m.vendor.example/cn/consumer/laundry/washing_laundry/",
    	"http://m.vendor.example/cn/consumer/laundry/washing_laundry/201107/t20110725_26233.shtml",
    	"http://m.vendor.example/cnmobile/consumer/laundry/washing_laundry/201107/t20110702_16167.shtml"}},
    	
    	{{"http://m.vendor.example/cn/consumer/air_conditioners/wall_mounted_conditioners/",
    	"http://m.vendor.example/cn/consumer/air_conditioners/wall_mounted_conditioners/"},
    	{"http://m.vendor.example/cn/consumer/air_conditioners/wall_mounted_conditioners/",
    	"http://m.vendor.example/cn/consumer/air_conditioners/wall_mounted_conditioners/"},
    	{"http://m.vendor.example/cn/consumer/air_conditioners/cabinet_conditioners/201301/t20130109_158856.shtml",
    	"http://m.vendor.example/cn/consumer/air_conditioners/cabinet_conditioners/201209/t20120904_144493.shtml",
    	"http://m.vendor.example/cn/consumer/air_conditioners/cabinet_conditioners/201209/t20120904_144520.shtml"}},
    	
    	{{"http://m.vendor.example/cn/consumer/televisions/led_tv/201112/t20111219_96568.shtml",
    	"http://m.vendor.example/cn/consumer/televisions/led_tv/201108/t20110823_54363.shtml"}, 
   		{"http://m.vendor.example/cn/consumer/televisions/led_tv/201202/t20120224_106029.shtml"}},
   		
   		{{"http://m.vendor.example/cn/consumer/water_heater/gas_water_heater/201107/t20110705_19698.shtml",
   		"http://m.vendor.example/cn/consumer/water_heater/gas_water_heater/201112/t20111228_96826.shtml"},
   		{"http://m.vendor.example/cn/consumer/water_heater/electric_water_heater/201111/t20111101_83769.shtml",
   		"http://m.vendor.example/cn/consumer/water_heater/electric_water_heater/201111/t20111103_83880.shtml",
   		"http://m.vendor.example/cn/services_supports/search_results/?search_type=1&keyword=ES60H",
   		"http://m.vendor.example/cn/services_supports/search_results/?search_type=1&keyword=ES60H"}},
   		
   		{{"http://m.vendor.example/cn/consumer/kitchen_appliances/gas_stoves/201108/t20110811_30824.shtml",
   		"http://m.vendor.example/cn/consumer/kitchen_appliances/gas_stoves/201107/t20110709_23325.shtml",
   		"http://m.vendor.example/cn/consumer/kitchen_appliances/gas_stoves/201107/t20110709_23350.shtml"},
   		{"http://m.vendor.example/cn/consumer/kitchen_appliances/range_hood/201205/t20120502_128679.shtml",
    	"http://m.vendor.example/cn/consumer/kitchen_appliances/range_hood/201205/t20120502_128681.shtml",
    	"http://m.vendor.example/cn/consumer/kitchen_appliances/range_hood/201205/t20120502_128678.shtml"},
    	{"http://m.vendor.example/cn/consumer/kitchen_appliances/electric_oven/",
    	"http://m.vendor.example/cn/consumer/kitchen_appliances/electric_oven/"}}
    };
    
    /**
     * Photo lists for the popup gallery, one level deeper than the other tables: image_th[a][b][c]
     * is a whole array of drawable IDs. Its length sets both the gallery item count and the number
     * of page dots; for example, [0][3][0] holds one photo and [0][0][0] holds five.
     */
    private static final int[][][][] image_th = {
    	{{{R.drawable.bcd_628wabv_p_1, R.drawable.bcd_628wabv_p_2, R.drawable.bcd_628wabv_p_3, R.drawable.bcd_628wabv_p_4, R.drawable.bcd_628wabv_p_5}, 
    	{R.drawable.bcd_628wacv_p_1, R.drawable.bcd_628wacv_p_2, R.drawable.bcd_628wacv_p_3, R.drawable.bcd_628wacv_p_4, R.drawable.bcd_628wacv_p_5}, 
    	{R.drawable.bcd_628wacz_p_1, R.drawable.bcd_628wacz_p_2, R.drawable.bcd_628wacz_p_3, R.drawable.bcd_628wacz_p_4}},
    	{{R.drawable.bcd_268wbcs_p_1, R.drawable.bcd_268wbcs_p_2, R.drawable.bcd_268wbcs_p_3, R.drawable.bcd_268wbcs_p_4, R.drawable.bcd_268wbcs_p_5}, 
    	{R.drawable.bcd_268wbcz_p_1, R.drawable.bcd_268wbcz_p_2, R.drawable.bcd_268wbcz_p_3, R.drawable.bcd_268wbcz_p_4}, 
    	{R.drawable.bcd_268wsv_p_1}},
    	{{R.drawable.bcd_206tcx_g_p_1, R.drawable.bcd_206tcx_g_p_2, R.drawable.bcd_206tcx_g_p_3}, 
    	{R.drawable.bcd_206tcx_r_p_1, R.drawable.bcd_206tcx_r_p_2, R.drawable.bcd_206tcx_r_p_3}, 
    	{R.drawable.bcd_206tcx_w_p_1, R.drawable.bcd_206tcx_w_p_2, R.drawable.bcd_206tcx_w_p_3}}, 
    	{{R.drawable.lc_122e_p_1}},
    	{{R.drawable.bcd_331wbcz_p_1, R.drawable.bcd_331wbcz_p_2, R.drawable.bcd_331wbcz_p_3}, 
    	{R.drawable.bcd_339wba_p_1, R.drawable.bcd_339wba_p_2, R.drawable.bcd_339wba_p_3, R.drawable.bcd_339wba_p_4}, 
    	{R.drawable.bcd_356wbs_p_1, R.drawable.bcd_356wbs_p_2, R.drawable.bcd_356wbs_p_3}}},
    	
    	{{{R.drawable.xqg70_b10266_p_1, R.drawable.xqg70_b10266_p_2, R.drawable.xqg70_b10266_p_3},
    	{R.drawable.xqg70_hbd1426_p_1, R.drawable.xqg70_hbd1426_p_2, R.drawable.xqg70_hbd1426_p_3},
    	{R.drawable.xqg70_hbd1428_p_1, R.drawable.xqg70_hbd1428_p_2, R.drawable.xqg70_hbd1428_p_3}},
    	{{R.drawable.xqy80_b228_p_1, R.drawable.xqy80_b228_p_2, R.drawable.xqy80_b228_p_3, R.drawable.xqy80_b228_p_4},
    	{R.drawable.xqy80_by228_p_1, R.drawable.xqy80_by228_p_2, R.drawable.xqy80_by228_p_3, R.drawable.xqy80_by228_p_4},
    	{R.drawable.xqy70_b228_p_1, R.drawable.xqy70_b228_p_2, R.drawable.xqy70_b228_p_3, R.drawable.xqy70_b228_p_4, R.drawable.xqy70_b228_p_5},
    	{R.drawable.xqy70_by228_p_1, R.drawable.xqy70_by228_p_2, R.drawable.xqy70_by228_p_3}}},
    	
    	{{{R.drawable.qdw23_1_p_1, R.drawable.qdw23_1_p_2, R.drawable.qdw23_1_p_3},
    	{R.drawable.qdw23_2_p_1, R.drawable.qdw23_2_p_2, R.drawable.qdw23_2_p_3}},
    	{{R.drawable.qaf_black_p_1, R.drawable.qaf_black_p_2, R.drawable.qaf_black_p_3, R.drawable.qaf_black_p_4},
    	{R.drawable.qaf_white_p_1, R.drawable.qaf_white_p_2, R.drawable.qaf_white_p_3, R.drawable.qaf_white_p_4}},
    	{{R.drawable.kfr_72lw07eaq22_p_1}, {R.drawable.kfr_72lw07gac22_low_p_1}, {R.drawable.dizun_wine_red_p_1}}},
    	
    	{{{R.drawable.le32a700_p_1, R.drawable.le32a700_p_2, R.drawable.le32a700_p_3}, 
    	{R.drawable.le48a700k_p_1, R.drawable.le48a700k_p_2}},
    	{{R.drawable.le47h5r3d_p_1, R.drawable.le47h5r3d_p_2}}},
    	
    	{{{R.drawable.jsq24_e2_12t__p_1, R.drawable.jsq24_e2_12t__p_2, R.drawable.jsq24_e2_12t__p_3, R.drawable.jsq24_e2_12t__p_4},
    	{R.drawable.jsq24_t_12t__p_1, R.drawable.jsq24_t_12t__p_2, R.drawable.jsq24_t_12t__p_3}},
    	{{R.drawable.es60h_e5_p_1, R.drawable.es60h_e5_p_2, R.drawable.es60h_e5_p_3, R.drawable.es60h_e5_p_4},
    	{R.drawable.es60h_e7_p_1, R.drawable.es60h_e7_p_2, R.drawable.es60h_e7_p_3, R.drawable.es60h_e7_p_4},
    	{R.drawable.es60h_v1_e__p_1, R.drawable.es60h_v1_e__p_2, R.drawable.es60h_v1_e__p_3, R.drawable.es60h_v1_e__p_4},
    	{R.drawable.es60h_v1_qe__p_1, R.drawable.es60h_v1_qe__p_2, R.drawable.es60h_v1_qe__p_3}}},
    	
    	{{{R.drawable.qha910_p_1, R.drawable.qha910_p_2, R.drawable.qha910_p_3},
    	{R.drawable.qha913_p_1, R.drawable.qha913_p_2, R.drawable.qha913_p_3},
    	{R.drawable.qha913a_p_1, R.drawable.qha913a_p_2, R.drawable.qha913a_p_3}},
    	{{R.drawable.cxw_200_dc93_p_1, R.drawable.cxw_200_dc93_p_2, R.drawable.cxw_200_dc93_p_3}, 
    	{R.drawable.cxw_200_dc93a_p_1, R.drawable.cxw_200_dc93a_p_2, R.drawable.cxw_200_dc93a_p_3}, 
    	{R.drawable.cxw_200_dc93b_p_1, R.drawable.cxw_200_dc93b_p_2, R.drawable.cxw_200_dc93b_p_3}},
    	{{R.drawable.obt600_10g_p_1, R.drawable.obt600_10g_p_2, R.drawable.obt600_10g_p_3}, 
    	{R.drawable.obt600_10s_p_1, R.drawable.obt600_10s_p_2, R.drawable.obt600_10s_p_3}}} 
    };
    
    /**
     * First picture for each entry, shown in imageView_up on displays whose width is not 800 and
     * indexed by the same triple as the other tables. Some middle rows are empty, so a usable
     * index must point inside a non-empty row.
     */
    private static final int[][][] itemDetail0 = {
    	{{R.drawable.bcd_628wabv_a, R.drawable.bcd_628wacv_a, R.drawable.bcd_628wacz_a},
    	{R.drawable.bcd_268wbcs_a, R.drawable.bcd_268wbcz_a, R.drawable.bcd_268wsv_a},
    	{R.drawable.bcd_206tcx_g_a, R.drawable.bcd_206tcx_r_a, R.drawable.bcd_206tcx_w_a},
    	{R.drawable.lc_122e_a},
    	{R.drawable.bcd_331wbcz_a, R.drawable.bcd_339wba_a, R.drawable.bcd_356wbs_a}},
    	
    	{{R.drawable.xqg70_b10266_a, R.drawable.xqg70_hbd1426_a, R.drawable.xqg70_hbd1428_a},
    	{R.drawable.xqy80_b228_a, R.drawable.xqy80_by228_a, R.drawable.xqy70_b228_a, R.drawable.xqy70_by228_a},
    	{}},
    	
    	{{R.drawable.qdw23_1_a, R.drawable.qdw23_2_a}, 
    	{R.drawable.qaf_black_a, R.drawable.qaf_white_a},
    	{R.drawable.kfr_72lw07eaq22_a, R.drawable.kfr_72lw07gac22_low_a, R.drawable.dizun_wine_red_a},
    	{}},
    	
    	{{R.drawable.le32a700p_a, R.drawable.le48a700k_a},
    	{R.drawable.le55h5r3d_a}},
    	
    	{{R.drawable.jsq24_e2_12t__a, R.drawable.jsq24_t_12t__a},
    	{R.drawable.es60h_e5_a, R.drawable.es60h_e7_a, R.drawable.es60h_v1_e__a, R.drawable.es60h_v1_qe__a}},
    	
    	{{R.drawable.qha910_a, R.drawable.qha913_a, R.drawable.qha913a_a},
    	{R.drawable.cxw_200_dc93_a, R.drawable.cxw_200_dc93a_a, R.drawable.cxw_200_dc93b_a},
    	{R.drawable.obt600_10g_a, R.drawable.obt600_10s_a}}
    	
    };
    
    /**
     * Second picture for each entry, shown in imageView_down; it has the same shape as
     * itemDetail0, so one index fits both.
     */
    private static final int[][][] itemDetail1 = {
    	{{R.drawable.bcd_628wabv_b, R.drawable.bcd_628wacv_b, R.drawable.bcd_628wacz_b},
    	{R.drawable.bcd_268wbcs_b, R.drawable.bcd_268wbcz_b, R.drawable.bcd_268wsv_b},
    	{R.drawable.bcd_206tcx_g_b, R.drawable.bcd_206tcx_r_b, R.drawable.bcd_206tcx_w_b},
    	{R.drawable.lc_122e_b},
    	{R.drawable.bcd_331wbcz_b, R.drawable.bcd_339wba_b, R.drawable.bcd_356wbs_b}},
    	
    	{{R.drawable.xqg70_b10266_b, R.drawable.xqg70_hbd1426_b, R.drawable.xqg70_hbd1428_b},
    	{R.drawable.xqy80_b228_b, R.drawable.xqy80_by228_b, R.drawable.xqy70_b228_b, R.drawable.xqy70_by228_b},
    	{}},
    	
    	{{R.drawable.qdw23_1_b, R.drawable.qdw23_2_b}, 
    	{R.drawable.qaf_black_b, R.drawable.qaf_white_b},
    	{R.drawable.kfr_72lw07eaq22_b, R.drawable.kfr_72lw07gac22_low_b, R.drawable.dizun_wine_red_b},
    	{}},
    	
    	{{R.drawable.le32a700p_b, R.drawable.le48a700k_b}, 
    	{R.drawable.le55h5r3d_b}},
    	
    	{{R.drawable.jsq24_e2_12t__b, R.drawable.jsq24_t_12t__b}, 
    	{R.drawable.es60h_e5_b, R.drawable.es60h_e7_b, R.drawable.es60h_v1_e__b, R.drawable.es60h_v1_qe__b}},
    	
    	{{R.drawable.qha910_b, R.drawable.qha913_b, R.drawable.qha913a_b},
    	{R.drawable.cxw_200_dc93_b, R.drawable.cxw_200_dc93a_b, R.drawable.cxw_200_dc93b_b},
    	{R.drawable.obt600_10g_b, R.drawable.obt600_10s_b}}
    };
    
    /**
     * Counterpart of itemDetail0 with the same shape, used only when the display width equals 800
     * pixels.
     */
    private static final int[][][] itemDetail0_800 = {
    	{{R.drawable.bcd_628wabv_a_800, R.drawable.bcd_628wacv_a_800, R.drawable.bcd_628wacz_a_800},
    	{R.drawable.bcd_268wbcs_a_800, R.drawable.bcd_268wbcz_a_800, R.drawable.bcd_268wsv_a_800},
    	{R.drawable.bcd_206tcx_g_a_800, R.drawable.bcd_206tcx_r_a_800, R.drawable.bcd_206tcx_w_a_800},
    	{R.drawable.lc_122e_a_800},
    	{R.drawable.bcd_331wbcz_a_800, R.drawable.bcd_339wba_a_800, R.drawable.bcd_356wbs_a_800}},
    	
    	{{R.drawable.xqg70_b10266_a_800, R.drawable.xqg70_hbd1426_a_800, R.drawable.xqg70_hbd1428_a_800},
    	{R.drawable.xqy80_b228_a_800, R.drawable.xqy80_by228_a_800, R.drawable.xqy70_b228_a_800, R.drawable.xqy70_by228_a_800},
    	{}},
    	
    	{{R.drawable.qdw23_1_a_800, R.drawable.qdw23_2_a_800}, 
		{R.drawable.qaf_black_a_800, R.drawable.qaf_white_a_800},
		{R.drawable.kfr_72lw07eaq22_a_800, R.drawable.kfr_72lw07gac22_low_a_800, R.drawable.dizun_wine_red_a_800},
		{}},
		
    	{{R.drawable.le32a700p_a_800, R.drawable.le48a700k_a_800},
    	{R.drawable.le55h5r3d_a_800}},
    	
    	{{R.drawable.jsq24_e2_12t__a_800, R.drawable.jsq24_t_12t__a_800},
    	{R.drawable.es60h_e5_a_800, R.drawable.es60h_e7_a_800, R.drawable.es60h_v1_e__a_800, R.drawable.es60h_v1_qe__a_800}},
    	
    	{{R.drawable.qha910_a_800, R.drawable.qha913_a_800, R.drawable.qha913a_a_800},
    	{R.drawable.cxw_200_dc93_a_800, R.drawable.cxw_200_dc93a_a_800, R.drawable.cxw_200_dc93b_a_800},
    	{R.drawable.obt600_10g_a_800, R.drawable.obt600_10s_a_800}}
    	
    };
    
    /**
     * Counterpart of itemDetail1 with the same shape, used only on 800-pixel-wide displays.
     */
    private static final int[][][] itemDetail1_800 = {
    	{{R.drawable.bcd_628wabv_b_800, R.drawable.bcd_628wacv_b_800, R.drawable.bcd_628wacz_b_800},
    	{R.drawable.bcd_268wbcs_b_800, R.drawable.bcd_268wbcz_b_800, R.drawable.bcd_268wsv_b_800},
    	{R.drawable.bcd_206tcx_g_b_800, R.drawable.bcd_206tcx_r_b_800, R.drawable.bcd_206tcx_w_b_800},
    	{R.drawable.lc_122e_b_800},
    	{R.drawable.bcd_331wbcz_b_800, R.drawable.bcd_339wba_b_800, R.drawable.bcd_356wbs_b_800}},
    	
    	{{R.drawable.xqg70_b10266_b_800, R.drawable.xqg70_hbd1426_b_800, R.drawable.xqg70_hbd1428_b_800}, 
    	{R.drawable.xqy80_b228_b_800, R.drawable.xqy80_by228_b_800, R.drawable.xqy70_b228_b_800, R.drawable.xqy70_by228_b_800},
    	{}},
    	
    	{{R.drawable.qdw23_1_b_800, R.drawable.qdw23_2_b_800}, 
		{R.drawable.qaf_black_b_800, R.drawable.qaf_white_b_800},
		{R.drawable.kfr_72lw07eaq22_b_800, R.drawable.kfr_72lw07gac22_low_b_800, R.drawable.dizun_wine_red_b_800},
		{}},
    	
    	{{R.drawable.le32a700p_b_800, R.drawable.le48a700k_b_800},
    	{R.drawable.le55h5r3d_b_800}},
    	
    	{{R.drawable.jsq24_e2_12t__b_800, R.drawable.jsq24_t_12t__b_800},
    	{R.drawable.es60h_e5_b_800, R.drawable.es60h_e7_b_800, R.drawable.es60h_v1_e__b_800, R.drawable.es60h_v1_qe__b_800}},
    	
    	{{R.drawable.qha910_b_800, R.drawable.qha913_b_800, R.drawable.qha913a_b_800},
    	{R.drawable.cxw_200_dc93_b_800, R.drawable.cxw_200_dc93a_b_800, R.drawable.cxw_200_dc93b_b_800},
    	{R.drawable.obt600_10g_b_800, R.drawable.obt600_10s_b_800}}
    };
    
    /**
     * Overlay holding the gallery; its visibility decides whether back only closes it or leaves
     * the screen.
     */
    private View popup;
	/**
	 * Gallery shown inside the popup; showImage gives it a new adapter on every call.
	 */
	private Gallery gallery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_detail);
        popup = findViewById(R.id.relativeLayout_popup);
        gallery = (Gallery) findViewById(R.id.gallery_image);
        // The gap between gallery items is a third of the display width, e.g. 160 pixels on a
        // 480-pixel-wide screen, so neighbouring photos sit well apart.
        gallery.setSpacing(getWindowManager().getDefaultDisplay().getWidth() / 3);

		// The extra is optional: when it is absent, selectedItem keeps whatever an earlier
		// instance stored, and the tables below are read with that older index.
		int[] selected = getIntent().getIntArrayExtra("selectedItem");
		if (selected != null) {
			selectedItem = getIntent().getIntArrayExtra("selectedItem");
		}
		// 800-pixel-wide displays get their own artwork
		if (getWindowManager().getDefaultDisplay().getWidth() == 800) {
	        ((ImageView)findViewById(R.id.imageView_up)).setImageResource(itemDetail0_800[selectedItem[0]][selectedItem[1]][selectedItem[2]]);
	        ((ImageView)findViewById(R.id.imageView_down)).setImageResource(itemDetail1_800[selectedItem[0]][selectedItem[1]][selectedItem[2]]);
		}
		else {
	        ((ImageView)findViewById(R.id.imageView_up)).setImageResource(itemDetail0[selectedItem[0]][selectedItem[1]][selectedItem[2]]);
	        ((ImageView)findViewById(R.id.imageView_down)).setImageResource(itemDetail1[selectedItem[0]][selectedItem[1]][selectedItem[2]]);
		}
    }
    
    /**
     * Opens the entry's link with a generic VIEW intent, so the system chooses the handler for the
     * URI. The URL comes from webAddr at the stored index.
     */
    public void click_web(View v) {
		Intent browserIntent = new Intent("android.intent.action.VIEW",
				Uri.parse(webAddr[selectedItem[0]][selectedItem[1]][selectedItem[2]]));
		startActivity(browserIntent);
    }
    
    /**
     * Starts TakePhoto with the index array under the EXP key, then finishes so this screen is not
     * left behind it.
     */
    public void click_exp(View v) {
    	Intent intent = new Intent(this, TakePhoto.class);
    	intent.putExtra(EXP, selectedItem);
    	startActivity(intent);
    	finish();
    }
    
	/**
	 * Shared by the back button and the hardware back key, which calls it with a null view; the
	 * view is never read. An open popup is only hidden. Otherwise SelectItemDetail starts without
	 * extras and this activity finishes.
	 */
	public void backClick(View v) {
		if(popup.getVisibility() == View.VISIBLE) {
			popup.setVisibility(View.GONE);
		}
		else {
			Intent intent = new Intent(this, SelectItemDetail.class);
			startActivity(intent);
			finish();
		}
	}
	
    /**
     * Starts the activity class referenced below with no extras and finishes this one.
     */
    public void homeClick(View v) {
		Intent intent = new Intent(this, Haier.class);
		startActivity(intent);
    	finish();
    }
    
    /**
     * Starts ShopList and passes this class's fully qualified name under the key parentClass, then
     * finishes.
     */
    public void searchClick(View v) {
    	Intent intent = new Intent(this, ShopList.class);
    	intent.putExtra("parentClass", this.getClass().getName());
    	startActivity(intent);
    	finish();
    }
    
    /**
     * Starts TakePhotoInstr with this class's fully qualified name under parentClass, then
     * finishes, in the same way as searchClick.
     */
    public void helpClick(View v) {
		Intent intent = new Intent(this, TakePhotoInstr.class);
		intent.putExtra("parentClass", this.getClass().getName());
		startActivity(intent);
    	finish();
    }

	/**
	 * Opens the popup gallery for the current index. A fresh ImageAdapter is built on each call,
	 * and the selection listener rebuilds the dot row from scratch each time the selected photo
	 * changes.
	 */
	public void showImage(View v) {
		popup.setVisibility(View.VISIBLE);
		// Declared final so the anonymous listener below can capture it.
		final LinearLayout page = (LinearLayout) findViewById(R.id.linearLayout_page);
		gallery.setVisibility(View.VISIBLE);
		gallery.setAdapter(new ImageAdapter(this, image_th[selectedItem[0]][selectedItem[1]][selectedItem[2]]));
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Clears the old dots first; without this, each selection would append another
				// full row.
				page.removeAllViews();
				// Draws one dot per photo. With five photos and position 2, the third dot gets
				// dot1 and the other four get dot0.
				for (int i = 0; i < image_th[selectedItem[0]][selectedItem[1]][selectedItem[2]].length; i++) {
					ImageView iv = new ImageView(ItemDetail.this);
					iv.setPadding(5, 0, 5, 0);
					if (position == i) {
						iv.setImageResource(R.drawable.dot1);
					} else {
						iv.setImageResource(R.drawable.dot0);
					}
					page.addView(iv);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Feeds the gallery one ImageView per drawable ID in the array it was given. getItem and
	 * getItemId both return the position itself rather than stored data.
	 */
	public class ImageAdapter extends BaseAdapter {
	    private Context _context;
		private int[] arrImg;
	    public ImageAdapter(Context _c, int[] _arr) {
	        _context = _c;
			arrImg = _arr;
	    }
	    
		@Override
    	public int getCount() {
			// The item count equals the photo array length, which matches the number of dots the
			// selection listener draws.
			return arrImg.length;
		}
	
		@Override
		public Object getItem(int position) {
			return position;
		}
	
		@Override
		public long getItemId(int position) {
	        return position;
		}
	    
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
            // Reuses a recycled view when the gallery offers one and creates a new ImageView
            // otherwise. Tag, image, layout params and scale type are all set again below, so
            // nothing from the old position lingers.
            if (convertView == null) {
                imageView = new ImageView(_context);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setTag(new Integer(position));
            imageView.setImageResource(arrImg[position]);
            // Uses layout params of the Gallery's own type with WRAP_CONTENT so each item takes
            // its drawable's size, while FIT_CENTER scales the image within those bounds and keeps
            // its aspect ratio.
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        return imageView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the back key, routing it through backClick so it acts like the on-screen
		// button; every other key goes to the default handling.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			backClick(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
