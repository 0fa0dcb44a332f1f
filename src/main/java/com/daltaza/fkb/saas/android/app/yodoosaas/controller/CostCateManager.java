/*
 * Holds the expense categories offered when a cost is entered, and decides which of them to show
 * and in what order. loadCostCates pairs each CostType constant, by declaration position, with a
 * title from the cost_cate string array and an icon from the drawables table, and stores both in
 * static maps shared by every instance. getCostCateList keeps the categories that have bill
 * standards in ExpensesStandardCache and ranks them by per-user usage counts in SharedPreferences,
 * which increaseUserCount raises. createCostForm maps a CostType to the fragment used to enter
 * that expense.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseIntArray;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillStandard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BusinessEntertainmentFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.CarRentalFeeFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.CarTravelFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.CityTrafficFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.ConferenceFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.CostFormFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.ExternalLaborServiceFeeFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.GiftFeeFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.HotelExpenseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.InsurancePremiumFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MaintenanceFeeFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MissionAllowanceFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MobilePhoneFeeFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.OfficeExpensesFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.OilCardRechargeFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.OtherExpensesFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.OutsideTrafficFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.PhysicalExaminationFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.RentChargeFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.TeamBuildingFeeFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.TrainingExpenseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.TransportationAllowanceFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.VehicleUseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.WorkingMealAllowanceFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CostCateManager {

    /**
     * The manager most recently built by create; each call replaces it.
     */
    private static CostCateManager instance;
    /**
     * Category per type code, kept in insertion order so list building walks categories in
     * CostType declaration order; being static, it is shared by every instance and refilled on
     * each create.
     */
    private static final Map<Integer, CostCate> costCates = new LinkedHashMap<Integer, CostCate>();
    /**
     * Icon resource per type code, also static; it is filled for every CostType, even those that
     * get no category, so getDrawableByType can still answer for them.
     */
    private static final SparseIntArray drawableByType = new SparseIntArray();

    /**
     * Per-user preference file holding usage counts; null until getPreferences opens it on first
     * use.
     */
    private SharedPreferences preferences;
    private Context context;

    /**
     * Codes are not in declaration order: TEAM_BUILDING_FEE (8) and EXTERNAL_LABOR_SERVICE_FEE (9)
     * come before MISSIONALLOWANCE (7) and TRANSPORTATION_ALLOWANCE (6). loadCostCates pairs
     * titles and icons by position, so reordering constants changes which title and icon a code
     * gets. Renaming a constant loses its stored counts, which are keyed by name.
     */
    public enum CostType {
        CITY_TRAFFIC(1),  //市内交通费
        OUTSIDE_TRAFFIC(2), //外地交通费
        HOTEL_EXPENSE(3),    //酒店住宿费
        MOBILE_PHONE_FEE(4),  //移动电话费
        BUSINESS_ENTERTAINMENT(5), //业务招待费
        TEAM_BUILDING_FEE(8), //团队拓展费
        EXTERNAL_LABOR_SERVICE_FEE(9), //外部人力服务费
        MISSIONALLOWANCE(7), //驻外补助
        TRANSPORTATION_ALLOWANCE(6), //交通补助
        WORKING_MEAL_ALLOWANCE(10), //工作餐补助
        OFFICE_EXPENSES(11), //办公费
        VEHICLE_INSURANCE_PREMIUM(12), //车辆保险费
        VEHICLE_USER(13), //车辆使用费
        VEHICLE_MAINTENANCE_FEE(14), //车辆维修费
        RENT_CHARGE(15), // 房租费
        COFEREMCE(16), //会议费
        GIFT_FEE(17), //礼品费
        TRAINING_EXPENSE(18), //培训费
        CAR_RENTAL_FEE(19), //租车费
        PRIVATE_UTILITIES(20), //私车公用
        PHYSICAL_EXAMINATION_FEE(21), //体检费
        OIL_CARD_RECAHRGE(22), //加油费
        OTHER_EXPENSES(23), //其他费用
        MORE(24) // 更多
        ;

        private int code;

        private CostType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Icons are listed in CostType declaration order, not by code: index 7 is the
     * mission-allowance icon for code 7, and index 8 is the transportation icon for code 6. The
     * table must hold at least one entry per CostType constant, or loadCostCates reads past its
     * end.
     */
    private static final int[] drawables = {
            R.drawable.img_city_traffic,                       //0
            R.drawable.img_outside_traffic,                    //1
            R.drawable.img_hotel_expense,                      //2
            R.drawable.img_mobile_phone_fee,                   //3
            R.drawable.img_business_entertainment,             //4
            R.drawable.img_team_building_fee,                  //5
            R.drawable.img_external_labor_service_fee,         //6
            R.drawable.img_missionallowance,                   //7
            R.drawable.img_transportation_allowance            //8
            ,
            R.drawable.img_working_meal_allowance,             //9
            R.drawable.img_office_expenses,                    //10
            R.drawable.img_vehicle_insurance_premium,          //11
            R.drawable.img_vehicle_use,                        //12
            R.drawable.img_vehicle_maintenance_fee,            //13
            R.drawable.img_rent_charge,                        //14
            R.drawable.img_coferemce,                          //15
            R.drawable.img_gift_fee,                           //16
            R.drawable.img_training_expense,                   //17
            R.drawable.img_car_rental_fee,                     //18
            R.drawable.img_private_utilities,                  //19
            R.drawable.img_physical_examination_fee,           //20
            R.drawable.img_oil_card_recharge,                 //21
            R.drawable.img_other_expenses,                     //22
            R.drawable.btn_cost_cate_more,
            // more
    };

    /**
     * Seven fallback categories shown in DEFAULT mode when no category with bill standards has
     * been used yet; each is still left out if it has no bill standards.
     */
    private static final CostType[] defaultTypes = {
            CostType.CITY_TRAFFIC, CostType.OUTSIDE_TRAFFIC,
            CostType.HOTEL_EXPENSE, CostType.MOBILE_PHONE_FEE,
            CostType.BUSINESS_ENTERTAINMENT,
            CostType.TRANSPORTATION_ALLOWANCE,
            CostType.MISSIONALLOWANCE
    };

    /**
     * DEFAULT gives a usage-ranked short list with a More entry; SHOW_ALL gives every category
     * that has bill standards, ranked by usage.
     */
    public enum CostCateListMode {
        DEFAULT, SHOW_ALL
    }

    /**
     * Loads categories at once, so the Context must already be able to read string arrays and
     * resources.
     */
    private CostCateManager(Context context) {
        this.context = context;
        loadCostCates();
    }

    /**
     * Builds a new manager on each call, which reloads the static maps and starts with no
     * preference file opened, so counts are read from the current user's file after a user change.
     */
    public static CostCateManager create(Context context) {
        instance = new CostCateManager(context);
        instance.preferences = null;
        return instance;
    }

    /**
     * Static lookup from type code to icon id; SparseIntArray returns 0 for a code with no entry,
     * including any call made before the first manager has loaded the table.
     */
    public static int getDrawableByType(int type) {
        return drawableByType.get(type);
    }

    /**
     * Precondition: loadCostCates must have created a category for costType, since otherwise
     * getCostCateByType returns null and the getType call throws NullPointerException.
     */
    public int getCostCateType(CostType costType) {
        CostCate costCate = getCostCateByType(costType);
        return costCate.getType();
    }

    /**
     * Same precondition for the id: a code with no category yields null and the getCostType call
     * throws.
     */
    public CostType getCostTypeById(int id) {
        CostCate costCate = getCostCateById(id);
        return costCate.getCostType();
    }

    /**
     * The enum code is the map key, so this is a plain map read; it returns null for a type whose
     * position had no title in the string array.
     */
    public CostCate getCostCateByType(CostType costType) {
        return getCostCateById(costType.getCode());
    }

    public CostCate getCostCateById(int id) {
        return costCates.get(id);
    }

    /**
     * True only when the cache returns a non-null map that has a key equal to this category's
     * type; a null map counts as no standards. Every list built by getCostCateList is filtered
     * through this check.
     */
    public boolean hasBillStandards(CostType costType) {

        Map<Integer, Map<String, BillStandard>> billStandards = ExpensesStandardCache.getInstance(context).getBillStandards();

        if (billStandards != null) {

            int type = getCostCateType(costType);

            if (billStandards.containsKey(type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The two traffic types share one label, and the types without a case, OTHER_EXPENSES and
     * MORE, get the common standard label; the initial value is always replaced by the switch.
     */
    public int getStandardNameRes(CostType type) {

        int nameRes = R.string.lable_city_traffic;

        switch (type) {
            case CITY_TRAFFIC:
            case OUTSIDE_TRAFFIC:
                nameRes = R.string.lable_city_traffic;
                break;
            case TRANSPORTATION_ALLOWANCE:
                nameRes = R.string.lable_transportion_standard;
                break;
            case MISSIONALLOWANCE:
                nameRes = R.string.lable_missionallowance_standard;
                break;
            case HOTEL_EXPENSE:
                nameRes = R.string.lable_hotel_standard;
                break;
            case MOBILE_PHONE_FEE:
                nameRes = R.string.lable_mobile_standard;
                break;
            case BUSINESS_ENTERTAINMENT:
                nameRes = R.string.lable_business_standard;
                break;
            case EXTERNAL_LABOR_SERVICE_FEE:
                nameRes = R.string.lable_labor_service_standard;
                break;
            case TEAM_BUILDING_FEE:
                nameRes = R.string.lable_team_standard;
                break;
            case WORKING_MEAL_ALLOWANCE:
                nameRes = R.string.lable_work_meal_standard;
                break;
            case OFFICE_EXPENSES:
                nameRes = R.string.lable_office_standard;
                break;
            case VEHICLE_INSURANCE_PREMIUM:
                nameRes = R.string.lable_vehicle_insurance_standard;
                break;
            case VEHICLE_MAINTENANCE_FEE:
                nameRes = R.string.lable_vehicle_maintenance_standard;
                break;
            case VEHICLE_USER:
                nameRes = R.string.lable_vehicle_use_standard;
                break;
            case RENT_CHARGE:
                nameRes = R.string.lable_rent_charge_standard;
                break;
            case COFEREMCE:
                nameRes = R.string.lable_coferemce_standard;
                break;
            case GIFT_FEE:
                nameRes = R.string.lable_gift_standard;
                break;
            case TRAINING_EXPENSE:
                nameRes = R.string.lable_training_standard;
                break;
            case CAR_RENTAL_FEE:
                nameRes = R.string.lable_car_rental_standard;
                break;
            case PRIVATE_UTILITIES:
                nameRes = R.string.lable_private_utilitis_standard;
                break;
            case PHYSICAL_EXAMINATION_FEE:
                nameRes = R.string.lable_physical_standard;
                break;
            case OIL_CARD_RECAHRGE:
                nameRes = R.string.lable_oil_card_standard;
                break;
            default:
                nameRes = R.string.lable_common_standard;
                break;
        }

        return nameRes;
    }

    /**
     * Returns a new fragment on each call; PRIVATE_UTILITIES gets CarTravelFragment, and MORE
     * falls to the default OtherExpensesFragment. setCostType receives the requested type, so a
     * form built for MORE still reports MORE rather than OTHER_EXPENSES.
     */
    public CostFormFragment createCostForm(CostType costType) {
        CostFormFragment form = null;

        switch (costType) {
            case CITY_TRAFFIC:
                form = new CityTrafficFragment();
                break;
            case OUTSIDE_TRAFFIC:
                form = new OutsideTrafficFragment();
                break;
            case HOTEL_EXPENSE:
                form = new HotelExpenseFragment();
                break;
            case MOBILE_PHONE_FEE:
                form = new MobilePhoneFeeFragment();
                break;
            case BUSINESS_ENTERTAINMENT:
                form = new BusinessEntertainmentFragment();
                break;
            case OTHER_EXPENSES:
                form = new OtherExpensesFragment();
                break;
            case MISSIONALLOWANCE:
                form = new MissionAllowanceFragment();
                break;
            case TRANSPORTATION_ALLOWANCE:
                form = new TransportationAllowanceFragment();
                break;
            case TEAM_BUILDING_FEE:
                form = new TeamBuildingFeeFragment();
                break;
            case EXTERNAL_LABOR_SERVICE_FEE:
                form = new ExternalLaborServiceFeeFragment();
                break;
            case WORKING_MEAL_ALLOWANCE:
                form = new WorkingMealAllowanceFragment();
                break;
            case OFFICE_EXPENSES:
                form = new OfficeExpensesFragment();
                break;
            case VEHICLE_INSURANCE_PREMIUM:
                form = new InsurancePremiumFragment();
                break;
            case VEHICLE_MAINTENANCE_FEE:
                form = new MaintenanceFeeFragment();
                break;
            case VEHICLE_USER:
                form = new VehicleUseFragment();
                break;
            case RENT_CHARGE:
                form = new RentChargeFragment();
                break;
            case COFEREMCE:
                form = new ConferenceFragment();
                break;
            case GIFT_FEE:
                form = new GiftFeeFragment();
                break;
            case TRAINING_EXPENSE:
                form = new TrainingExpenseFragment();
                break;

            case CAR_RENTAL_FEE:
                form = new CarRentalFeeFragment();
                break;
            case PRIVATE_UTILITIES:
                form = new CarTravelFragment();
                break;

            case PHYSICAL_EXAMINATION_FEE:
                form = new PhysicalExaminationFragment();
                break;
            case OIL_CARD_RECAHRGE:
                form = new OilCardRechargeFragment();
                break;
            default:
                form = new OtherExpensesFragment();
                break;
        }
        form.setCostType(costType);
        return form;
    }

    /**
     * The returned entries are the shared category objects from the static map, whose userCount
     * this method rewrites; only a More entry is newly made. Example in DEFAULT mode: ten
     * categories have standards and two were used 5 and 3 times. The result is those two, then the
     * first five unused ones in map order, then More, eight entries in all.
     */
    public List<CostCate> getCostCateList(CostCateListMode mode) {

        List<CostCate> costCateList = new ArrayList<CostCate>();
        if (costCates == null || costCates.size() == 0) {

            return costCateList;
        }

        List<CostCate> tempList = new ArrayList<>();

        // Refreshes each category's count from preferences and collects in tempList every category
        // with bill standards; this is the whole SHOW_ALL result and the pool that DEFAULT ranks
        // from.
        for (CostCate costCate : costCates.values()) {
            CostType type = costCate.getCostType();
            int count = getUserCount(type);
            costCate.setUserCount(count);
            if (hasBillStandards(type)) {
                tempList.add(costCate);
            }
        }
        if (mode == CostCateListMode.SHOW_ALL) {
            costCateList.clear();
            costCateList.addAll(tempList);
        } else {
            costCateList.clear();
            // Collects only categories that were used at least once and have standards; whether
            // any exist decides between the defaults and the ranked pool.
            for (CostCate costCate : costCates.values()) {
                CostType type = costCate.getCostType();
                int count = getUserCount(type);
                if (count <= 0 || !hasBillStandards(type)) {

                    continue;
                }
                costCate.setUserCount(count);
                costCateList.add(costCate);

            }

            // Nothing has been used yet, so the list falls back to those of the seven default
            // types that have standards, each carrying the count just read.
            if (costCateList.size() == 0) {
                for (CostType type : defaultTypes) {
                    CostCate costCate = getCostCateByType(type);
                    int count = getUserCount(type);
                    costCate.setUserCount(count);
                    if (hasBillStandards(type)) {
                        costCateList.add(costCate);
                    }
                }
            } else {
                // Something has been used, so the whole pool is ranked and its top seven kept;
                // unused categories fill any remaining places after the used ones.
                sortByUserCount(tempList);
                costCateList.clear();
                int size = tempList.size() >= 7 ? 7 : tempList.size();
                costCateList.addAll(tempList.subList(0, size));
            }

            // More is added whenever the pool exceeds seven, in the fallback branch too: ten
            // categories with standards and none used give the default types plus More. A count of
            // -1 places it after every category whose count is 0 or more in the final sort.
            if (tempList.size() > 7) {
                CostCate more = new CostCate();
                more.setName(context.getString(R.string.btn_more));
                more.setCostType(CostType.MORE);
                more.setUserCount(-1);
                costCateList.add(more);
            }
        }

        // Collections.sort is stable, so categories with equal counts keep their map order.
        sortByUserCount(costCateList);

        return costCateList;
    }

    /**
     * Counts live in the current user's preference file under "CostCount_" plus the constant's
     * name, so a type never counted reads 0.
     */
    public int getUserCount(CostType costType) {

        String key = "CostCount_" + costType.name();

        return getPreferences().getInt(key, 0);
    }

    /**
     * MORE is not a real category and is never counted. The read and the write are separate steps;
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    public void increaseUserCount(CostType costType) {

        if (costType == CostType.MORE) {
            return;
        }

        int current = getUserCount(costType);
        SharedPreferences.Editor editor = getPreferences().edit();
        String key = "CostCount_" + costType.name();
        editor.putInt(key, current + 1);
        editor.apply();
    }

    /**
     * Walks CostType.values() with one index i into both the cost_cate titles and drawables, so
     * the i-th title and icon belong to the i-th declared constant. Every constant gets an icon,
     * but it gets a category only when a title exists at its position. Running this again
     * overwrites entries with the same key in the static maps.
     */
    public void loadCostCates() {
        String[] titles = context.getResources().getStringArray(R.array.cost_cate);
        int i = 0;
        CostType[] costTypes = CostType.values();
        for (CostType costType : costTypes) {
            int type = costType.getCode();
            int drawable = drawables[i];
            drawableByType.put(type, drawable);

            if (i < titles.length) {
                String title = titles[i];
                CostCate costCate = new CostCate();
                costCate.setName(title);
                costCate.setCostType(costType);
                costCate.setDrawableTop(drawable);
                costCates.put(type, costCate);
            }
            i++;
        }
    }

    /**
     * Opens the preference file on first use and caches it. The file is named "CostCount_" plus
     * the current user's getEasemobId() value, so each user keeps separate counts, and the cached
     * file stays in use until create builds a new manager.
     */
    private SharedPreferences getPreferences() {
        if (this.preferences == null) {

            User user = UserRepository.getInstance(context).getCurrentUser();

            String key = "CostCount_" + user.getEasemobId();

            this.preferences = context.getSharedPreferences(key,
                    Context.MODE_PRIVATE);
        }
        return this.preferences;
    }

    /**
     * Sorts in place by descending userCount; equal counts compare as 0 and keep their order. For
     * example, counts 0, 5, -1, 3 become 5, 3, 0, -1.
     */
    private void sortByUserCount(List<CostCate> costCateList) {
        Collections.sort(costCateList, new java.util.Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareUserCount((CostCate) lhs, (CostCate) rhs);
            }

            public int compareUserCount(CostCate lhs, CostCate rhs) {

                int lhsCount = lhs.getUserCount(),
                        rhsCount = rhs.getUserCount();

                if (lhsCount > rhsCount) {
                    return -1;
                } else if (lhsCount < rhsCount) {
                    return 1;
                }

                return 0;

            }
        });
    }

}
