/*
 * Builds a work tab with a timed image banner above a four-column grid of function tiles, and
 * routes each tile tap to a screen. On setup, string arrays, the static icon arrays and the
 * InvoiceMapper id arrays are merged by position into WorkItem rows and handed to WorkAdapter. A
 * tap switches on the item's type, fills the shared extras bundle and opens an activity, either
 * directly or after a network call whose callback reuses extras and progressDialog. Message lists
 * from the host MainActivity are reduced to boolean flags on the adapter, and every tap that
 * reaches the end of the handler also refreshes the stored approval mode.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ApprovalActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AskforleaveActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BillSubmitActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BusinessTripListActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CtripUnOpenActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DiDiTravelActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DiDiTravelNotOpenedActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ExpensesActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.InvoiceUnOpenActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MainActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MyInvoiceActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.NoticeActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ScheduleActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SignActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelReservationActivity4;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.WebActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.WebViewActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.WorkOverTimeActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.WorkReportActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.WorkAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApprovalApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.OrgFlowSetting;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RealMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkItem;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AppHelpers;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the banner's click listener, so each slide registers this fragment in initListener.
 */
public class WorkFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener {
  @FieldIndex(index = R.id.rl_slider_container)
  private RelativeLayout sliderContainer;
  @FieldIndex(index = R.id.custom_indicator)
  private PagerIndicator indicator;
  @FieldIndex(index = R.id.slider)
  private SliderLayout bannerSlider;
  @FieldIndex(index = R.id.recycle_view_work)
  private RecyclerView workRecyclerView;

  /**
   * Created in initData; initListener and initStatus dereference it, so initData has to run before
   * both.
   */
  private WorkAdapter workAdapter;
  /**
   * Replaced with a new Bundle on each tap and read later by the network callbacks, so a second
   * tap before a response arrives changes what the pending callback opens with.
   */
  private Bundle extras;
  /**
   * Built once in initData and shown or dismissed by the request methods and their callbacks,
   * which check isShowing so repeated show or dismiss calls are skipped.
   */
  private Progress progressDialog;
  private TravelBookApi travelApi;

  /**
   * Each icon array is matched by index to the string array of its grid section; entries beyond
   * the array's length get no icon.
   */
  public static final int[] myWorkIcons = new int[] {
    R.drawable.img_work_expenditure, R.drawable.img_work_invoice, R.drawable.img_ecard,
    R.drawable.work_img_approval
  };

  public static final int[] reimburseIcons = new int[] {
    R.drawable.work_img_kaizhi, R.drawable.work_img_rcsq, R.drawable.work_img_rcbaoxiao,
    R.drawable.work_img_xjyz
  };

  public static final int[] travelIcons = new int[] {
    R.drawable.work_img_travel_apply, R.drawable.work_img_travel_baoxiao, R.drawable.work_img_hotel,
    R.drawable.work_img_train, R.drawable.work_img_goout
  };

  public static final int[] appIcons = new int[] {
    R.drawable.work_img_sign, R.drawable.work_img_schedule, R.drawable.work_img_notice,
    R.drawable.work_img_workreport, R.drawable.work_img_overtime, R.drawable.work_img_holiday,
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_work, container, false);
  }

  /**
   * Sets up the API client, the loading dialog, the adapter and the grid, but adds no items;
   * initListener fills the adapter.
   */
  @Override
  public void initData(Bundle savedInatanceState) {
    travelApi = TravelBookApi.getInstance(getBaseActivity());
    progressDialog = showProgress(getBaseActivity(), R.string.is_loading);
    progressDialog.setCanceledOnTouchOutside(false);
    workAdapter = new WorkAdapter(getActivity());
    // Four columns per row: a span of 1 fills a quarter of a row, while a span of 4 forces the
    // item onto a row of its own.
    final GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
    workRecyclerView.setLayoutManager(manager);
    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // section titles take the whole row
        return workAdapter.getItemViewType(position) == 257 ? 4 : 1;
      }
    });
    workRecyclerView.setAdapter(workAdapter);
  }

  /**
   * Sizes and fills the banner, then builds the full item list for the grid, section by section.
   */
  @Override
  public void initListener(Bundle savedInstanceState) {
    // Banner height is the screen width divided by this ratio and truncated to an int, e.g. a
    // width of 1080 gives about 329.95, stored as 329.
    double ratio = 3.2732558139534884;
    double height = getBaseActivity().screenWidth / ratio;
    ViewGroup.LayoutParams layoutParams = sliderContainer.getLayoutParams();
    layoutParams.height = (int) height;
    sliderContainer.setLayoutParams(layoutParams);

    // Keys 0 to 3 are inserted in order, so the loop below visits the four banners in that order.
    SparseIntArray sparseIntArray = new SparseIntArray();
    sparseIntArray.put(0, R.drawable.banner1);
    sparseIntArray.put(1, R.drawable.banner2);
    sparseIntArray.put(2, R.drawable.banner3);
    sparseIntArray.put(3, R.drawable.banner4);
    for (int i = 0; i < sparseIntArray.size(); i++) {
      // With dense keys 0 to 3, indexOfKey(i) returns i, so get(index) yields the drawable stored
      // for key i.
      int index = sparseIntArray.indexOfKey(i);
      int resourceId = sparseIntArray.get(index);
      DefaultSliderView textSliderView = new DefaultSliderView(getBaseActivity());
      textSliderView
          .image(resourceId)
          .setScaleType(BaseSliderView.ScaleType.Fit)
          .setOnSliderClickListener(this);
      // The slide's bundle carries its position under the "url" key; onSliderClick reads it back
      // to tell the slides apart.
      textSliderView.bundle(new Bundle());
      textSliderView.getBundle().putInt("url", index);
      bannerSlider.addSlider(textSliderView);
    }
    bannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
    bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
    bannerSlider.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
    // Auto-cycle interval in milliseconds; cycling itself is started in onResume and stopped in
    // onStop.
    bannerSlider.setDuration(6000L);
    bannerSlider.setCustomIndicator(indicator);
    bannerSlider.setCurrentPosition(0);
    // Rows are appended in display order: top items, then three sections, each opened by a style
    // 257 title row followed by its tiles.
    List<WorkItem> items = new ArrayList<>();
    String[] workArrayTop = getResources().getStringArray(R.array.works_my_top);
    int lenKB = workArrayTop.length;
    // The type of each item comes from the id array at the same index; items past the id array's
    // length keep whatever type WorkItem defaults to, so the click switch matches none of its
    // cases for them.
    int lenID = InvoiceMapper.ResourceIdsD.ids.length;

    WorkItem workItem;
    // The top items use style 258 and carry no section title before them; the later sections use
    // style 259.
    for (int i = 0; i < lenKB; i++) {
      workItem = new WorkItem();
      workItem.setItemStyle(258);
      workItem.setName(workArrayTop[i]);
      if (i < lenID) {
        workItem.setType(InvoiceMapper.ResourceIdsD.ids[i]);
      }
      if (i < myWorkIcons.length) {
        workItem.setIcon(myWorkIcons[i]);
      }
      items.add(workItem);
    }
    // Title rows get only a name and style 257, with no type or icon.
    workItem = new WorkItem();
    workItem.setItemStyle(257);
    workItem.setName(getString(R.string.lable_my_baoxiao));
    items.add(workItem);

    String[] workReimburse = getResources().getStringArray(R.array.works_my_baoxiao);
    int len = workReimburse.length;
    int iconLen = reimburseIcons.length;
    // lenID is reused for each section and must be reset to the current id array's length before
    // its loop.
    lenID = InvoiceMapper.ResourceIdsC.ids.length;
    for (int i = 0; i < len; i++) {
      workItem = new WorkItem();
      workItem.setItemStyle(259);
      workItem.setName(workReimburse[i]);
      if (i < lenID) {
        workItem.setType(InvoiceMapper.ResourceIdsC.ids[i]);
      }
      if (i < iconLen) {
        workItem.setIcon(reimburseIcons[i]);
      }
      items.add(workItem);
    }
    workItem = new WorkItem();
    workItem.setItemStyle(257);
    workItem.setName(getString(R.string.lable_sdk_service));
    items.add(workItem);

    String[] workTrave = getResources().getStringArray(R.array.works_work_service);
    len = workTrave.length;
    iconLen = travelIcons.length;
    lenID = InvoiceMapper.ResourceIdsA.ids.length;
    for (int i = 0; i < len; i++) {
      workItem = new WorkItem();
      workItem.setItemStyle(259);
      workItem.setName(workTrave[i]);

      if (i < lenID) {
        workItem.setType(InvoiceMapper.ResourceIdsA.ids[i]);
      }
      if (i < iconLen) {
        workItem.setIcon(travelIcons[i]);
      }
      items.add(workItem);
    }

    workItem = new WorkItem();
    workItem.setItemStyle(257);
    workItem.setName(getString(R.string.lable_work_app));
    items.add(workItem);

    String[] workApp = getResources().getStringArray(R.array.works_work_app);
    len = workApp.length;
    iconLen = appIcons.length;
    lenID = InvoiceMapper.ResourceIdsB.ids.length;
    for (int i = 0; i < len; i++) {
      workItem = new WorkItem();
      workItem.setItemStyle(259);
      workItem.setName(workApp[i]);
      if (i < lenID) {
        workItem.setType(InvoiceMapper.ResourceIdsB.ids[i]);
      }
      if (i < iconLen) {
        workItem.setIcon(appIcons[i]);
      }
      items.add(workItem);
    }
    // Hands the whole list over at once; nothing is rebuilt afterwards, so changing a section
    // means changing its string, icon and id arrays together.
    workAdapter.setItems(items);
  }

  @Override
  public void initStatus(Bundle savedInstanceState) {
    // The click listener is attached only here, so taps do nothing until this step has run.
    workAdapter.setOnItemClickListener(itemClickListener);
  }

  /**
   * Shows the shared dialog if it is hidden, then starts the call; didiCallback closes the dialog
   * on either outcome.
   */
  private void requestDidiTravel() {
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
    travelApi.loadDidiTravel(didiCallback);
  }

  /**
   * Maps an item's numeric type to a destination; each case that opens a screen passes the shared
   * extras, which always carry the tapped item's name as "title".
   */
  WorkAdapter.OnItemClickListener itemClickListener = new WorkAdapter.OnItemClickListener() {
    @Override
    public void onItemClick(WorkItem workItem) {
      // Language choice is read from preferences, defaulting to 0; only the value 2 switches the
      // web URLs below to English.
      PreferenceUtil preference = PreferenceUtil.getInstance(getActivity());
      int selectLanguage = preference.getInt("language_type", 0);
      extras = new Bundle();
      extras.putString("title", workItem.getName());
      // Types with no case here open nothing, yet still fall through to the approval-mode refresh
      // after the switch.
      switch (workItem.getType()) {
        case 319: {
          openActivity(WorkReportActivity.class, extras);
        }
        break;
        case 351: {
          openActivity(AskforleaveActivity.class, extras);
        }
        break;
        case 335: {
          openActivity(WorkOverTimeActivity.class, extras);
        }
        break;
        case 303: {
          openActivity(NoticeActivity.class, extras);
        }
        break;
        case 287: {
          openActivity(ScheduleActivity.class, extras);
        }
        break;
        // The permission request is issued and the sign screen opened right after, without waiting
        // for the user's answer.
        case 271: {
          NetworkUtils.requestPermissions(getActivity(), 4095, new String[] {
              Manifest.permission.ACCESS_COARSE_LOCATION
          });
          openActivity(SignActivity.class, extras);
        }
        break;
        // The bill cases differ only in the title resource and expense type they put in extras;
        // 431 uses the same keys but opens the trip list screen.
        case 111: {
          extras.putInt("bills_type_title", R.string.title_cash_advance);
          extras.putSerializable("bills_type", InvoiceMapper.ExpenseType.CASH_REPAYMENT);
          openActivity(BillSubmitActivity.class, extras);
        }
        break;
        case 95: {
          extras.putInt("bills_type_title", R.string.lable_reimburse_title);
          extras.putSerializable("bills_type", InvoiceMapper.ExpenseType.DAILY_TRAVEL);
          openActivity(BillSubmitActivity.class, extras);
        }
        break;
        case 31: {
          openActivity(ExpensesActivity.class, extras);
        }
        break;
        case 79: {
          extras.putInt("bills_type_title", R.string.title_daily_expense_application);
          extras.putSerializable("bills_type", InvoiceMapper.ExpenseType.DAILY_EXPENSES_APPLICATION);
          openActivity(BillSubmitActivity.class, extras);
        }
        break;
        case 431: {
          extras.putInt("bills_type_title", R.string.title_travel_application_bill);
          extras.putSerializable("bills_type", InvoiceMapper.ExpenseType.TRAVEL_APPLICATION);
          openActivity(BusinessTripListActivity.class, extras);
        }
        break;
        // No extras beyond the title are added here; the screen is opened from didiCallback once
        // the request completes.
        case 511: {
          requestDidiTravel();
        }
        break;
        // The three booking cases set the travel type, its code, a title background and a hotel
        // flag, then request a token; 479 passes 1 both as "hotelBooking" and to
        // requestCtripTravel, while flight and train pass 0.
        case 463: {
          extras.putSerializable("travel_flag", InvoiceMapper.TravelType.FLIGHT);
          extras.putInt("travel_flag_value", InvoiceMapper.TravelType.FLIGHT.getCode());
          extras.putInt("res_title_bg", R.drawable.z_flight_title_bg);
          extras.putInt("hotelBooking", 0);
          requestCtripTravel(0);
        }
        break;
        case 479: {
          extras.putSerializable("travel_flag", InvoiceMapper.TravelType.HOTEL);
          extras.putInt("travel_flag_value", InvoiceMapper.TravelType.HOTEL.getCode());
          extras.putInt("res_title_bg", R.drawable.z_hotel_title_bg);
          extras.putInt("hotelBooking", 1);
          requestCtripTravel(1);
        }
        break;
        case 495: {
          extras.putSerializable("travel_flag", InvoiceMapper.TravelType.TRAIN);
          extras.putInt("travel_flag_value", InvoiceMapper.TravelType.TRAIN.getCode());
          extras.putInt("res_title_bg", R.drawable.z_train_title_bg);
          extras.putInt("hotelBooking", 0);
          requestCtripTravel(0);
        }
        break;
        // The title is overwritten with the invoice label, replacing the tile's name.
        case 2607: {
          extras.putString("title", getString(R.string.lable_myinvoice));
          // Cached resource flags decide the screen locally when present; only an absent or empty
          // map triggers a user refresh.
          Map<String, Boolean> flags = DaltazaApplication.getInstance().getLoadingFlags();
          if (flags != null && flags.size() > 0) {
            if (flags.containsKey("Sys_Resource_Invoice_Check")) {
              if (flags.get("Sys_Resource_Invoice_Check")) {
                openActivity(MyInvoiceActivity.class, extras);
              } else {
                openActivity(InvoiceUnOpenActivity.class, extras);
              }
            } else {
              openActivity(InvoiceUnOpenActivity.class, extras);
            }
          } else {
            // This branch uses a fresh progress dialog from showProgress, not progressDialog; both
            // callbacks call dismissProgress before opening a screen.
            showProgress(getBaseActivity()).show();
            HttpRequest.ResponseCallback<User> callback = new HttpRequest.ResponseCallback<User>() {
              @Override
              public void onSuccess(User user) {
                dismissProgress();
                // The refreshed map is cached in the application before use, so later taps take
                // the local branch above; a missing key or a false value opens the not-opened
                // screen.
                HashMap<String, Boolean> flags = user.getResourceMap();
                DaltazaApplication.getInstance().setLoadingFlags(flags);
                if (flags != null && flags.size() > 0) {
                  if (flags.containsKey("Sys_Resource_Invoice_Check")) {
                    if (flags.get("Sys_Resource_Invoice_Check")) {
                      openActivity(MyInvoiceActivity.class, extras);
                    } else {
                      openActivity(InvoiceUnOpenActivity.class, extras);
                    }
                  } else {
                    openActivity(InvoiceUnOpenActivity.class, extras);
                  }
                } else {
                  openActivity(InvoiceUnOpenActivity.class, extras);
                }
              }

              @Override
              public void onFailure(int code, String message) {
                // A failed refresh always opens the not-opened screen with the shared extras.
                dismissProgress();
                new Bundle().putString("title", getString(R.string.lable_myinvoice));
                openActivity(InvoiceUnOpenActivity.class, extras);
              }
            };
            DaltazaApi.getInstance(getActivity())
                .refreshUserInfo(callback);
          }
        }
        break;
        // The URL is the base URL, then "/api/" (the format fills %s with an empty string), then
        // the bill view page with the session token and "en" or "ch".
        case 2591: {
          extras.putString("title", getString(R.string.lable_wodekaizhi));
          String url = AppHelpers.ServerUrls.getBaseUrl() +
              String.format("%s/api/", "") +
              String.format("view/billview.jsp?token=%1$s&fkbLanguage=%2$s",
                  DaltazaApplication.getInstance().getToken(), selectLanguage == 2 ? "en" : "ch");
          extras.putString("content", url);
          openActivity(WebActivity.class, extras);
        }
        break;
        case 2639: {
          openActivity(ApprovalActivity.class, extras);
        }
        break;
        // Needs a stored current user for the org code and the title's remark and org name.
        case 2623: {
          User user = UserRepository.getInstance(getActivity())
              .getCurrentUser();
          // Returning here leaves the listener early, so for this case the approval-mode refresh
          // is skipped when no user is stored.
          if (user == null) {
            return;
          }
          // Uses the server URL rather than the base URL, with "en" or "zh" as the language value.
          String url = AppHelpers.ServerUrls.getServerUrl() +
              String.format("/yodooweb/user/companyCard?orgCode=%1$s&fkbLanguage=%2$s",
                  user.getOrgCode(), selectLanguage == 2 ? "en" : "zh");
          String title = String.format(getString(R.string.label_shar_company_ecard), user.getRemark(), user.getOrgName());
          extras.putString("title", title);
          extras.putString("conetnt", url);
          extras.putString("message_web_url", url);
          extras.putBoolean("isShare", true);
          extras.putBoolean("isImageShare", true);
          openActivity(WebViewActivity.class, extras);
        }
      }
      // Runs after every handled or unhandled click, refreshing the approval mode stored in the
      // application.
      fetchOrgFlowSetting();
    }
  };
  /**
   * Handles the result of requestDidiTravel; the dialog is closed before any screen is opened.
   */
  private HttpRequest.ResponseCallback<String> didiCallback = new HttpRequest.ResponseCallback<String>() {
    @Override
    public void onSuccess(String url) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      openActivity(DiDiTravelActivity.class, extras);
    }

    // Any code other than the two listed only closes the dialog and opens nothing.
    @Override
    public void onFailure(int code, String message) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      // 20000、20001：滴滴未开通
      if (code == 20000) {
        openActivity(DiDiTravelNotOpenedActivity.class, extras);
      } else if (code == 20001) {
        openActivity(DiDiTravelNotOpenedActivity.class, extras);
      }
    }
  };

  /**
   * flag is 1 for the hotel case and 0 for flight and train; the other two arguments are fixed
   * values.
   */
  private void requestCtripTravel(int flag) {
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
    travelApi.getCtripToken(0, flag, 1, ctripCallback);
  }

  /**
   * Success stores the returned token in extras before opening the booking screen, so that screen
   * receives it with the travel keys set by the tapped case.
   */
  private HttpRequest.ResponseCallback<CtripToken> ctripCallback = new HttpRequest.ResponseCallback<CtripToken>() {
    @Override
    public void onSuccess(CtripToken token) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      extras.putSerializable("CtripToken", token);
      openActivity(TravelReservationActivity4.class, extras);
    }

    // As in the other callback, codes outside the two listed just close the dialog.
    @Override
    public void onFailure(int code, String message) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      // 1102、1103：携程未开通
      if (code == 1102) {
        openActivity(CtripUnOpenActivity.class, extras);
      } else if (code == 1103) {
        openActivity(CtripUnOpenActivity.class, extras);
      }
    }
  };

  /**
   * The null check skips the call if the slider field has not been bound.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (bannerSlider != null) {
      bannerSlider.startAutoCycle();
    }
  }

  /**
   * Stopping here keeps the banner from cycling while the fragment is not visible.
   */
  @Override
  public void onStop() {
    super.onStop();
    if (bannerSlider != null) {
      bannerSlider.stopAutoCycle();
    }
  }

  /**
   * Reads back the position stored under "url" when the slide was built; every position 0 to 3
   * resolves to the same string resource.
   */
  @Override
  public void onSliderClick(BaseSliderView slider) {
    int value = slider.getBundle().getInt("url");
    String url = "";
    switch (value) {
      case 0:
        url = getString(R.string.lable_org_daltaza_web);
        break;
      case 1:
        url = getString(R.string.lable_org_daltaza_web);
        break;
      case 2:
        url = getString(R.string.lable_org_daltaza_web);
        break;
      case 3:
        url = getString(R.string.lable_org_daltaza_web);
        break;
    }
  }

  /**
   * Makes the status bar transparent and, if the fragment is shown, replays the host's notice and
   * alert lists as type 2 and type 3 so the grid flags are current.
   */
  @Override
  public void onVisible() {
    super.onVisible();
    NetworkUtils.setStatusBarColor(WorkFragment.this, android.R.color.transparent, false);
    if (!isHidden()) {
      // The host activity has to be a MainActivity; any other host makes this cast throw.
      MainActivity activity = (MainActivity) getActivity();
      onMessagesLoaded(2, activity.getNoticeMessages());
      onMessagesLoaded(3, activity.getAlertMessages());
    }
  }

  /**
   * Reduces a message list to booleans on the adapter; e.g. type 2 with categories 3 and 9 sets
   * both flags true, and type 3 with categories 8 and 11 gives false, true, true.
   */
  @Override
  public void onMessagesLoaded(int type, List<RealMessage> messages) {
    super.onMessagesLoaded(type, messages);
    // For type 2 a null or empty list leaves both flags false, clearing any earlier badges.
    if (type == 2) {
      boolean hasCategoryBelowEight = false;
      boolean hasCategoryNine = false;
      if (messages != null && messages.size() > 0) {
        for (RealMessage message : messages) {
          int category = message.getCategory();
          if (category < 8) {
            hasCategoryBelowEight = true;
          } else if (category == 9) {
            hasCategoryNine = true;
          }
        }
      }
      workAdapter.setShowFlags(hasCategoryBelowEight, hasCategoryNine);
    } else if (type == 3) {
      // Categories 10, 11 and 12 count as one group; 8 is checked only after 9 and the range fail,
      // and other values set nothing.
      boolean hasCategoryNine = false, hasCategoryTenToTwelve = false, hasCategoryEight = false;
      for (RealMessage message : messages) {
        int category = message.getCategory();
        if (category == 9) {
          hasCategoryNine = true;
        } else if (category > 9 && category < 13) {
          hasCategoryTenToTwelve = true;
        } else {
          if (category == 8) {
            hasCategoryEight = true;
          }
        }
      }
      workAdapter.setUnreadFlags(hasCategoryNine, hasCategoryTenToTwelve, hasCategoryEight);
    }
    // The refresh runs for every type, including types other than 2 and 3, which change no flags.
    workAdapter.notifyDataSetChanged();
  }

  /**
   * The -1 argument is passed as given. Failures are ignored and leave the previous approval mode
   * in place.
   */
  private void fetchOrgFlowSetting() {
    ApprovalApi.getInstance(getActivity())
        .getOrgFlowSetting(-1, new HttpRequest.ResponseCallback<OrgFlowSetting>() {
          @Override
          public void onSuccess(OrgFlowSetting setting) {
            // On success the org's status value becomes the application-wide approval mode.
            logDebug("org flow status==" + setting.getStatus());
            DaltazaApplication.getInstance()
                .setApprovalMode(setting.getStatus());
          }

          @Override
          public void onFailure(int code, String message) {
          }
        });
  }
}
