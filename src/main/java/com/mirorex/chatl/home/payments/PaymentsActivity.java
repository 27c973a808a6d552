/*
 * Shows a purchase screen for either premium time or credit packs, chosen by the intent's payment
 * type extra, and completes purchases through the Play Billing library before writing the result
 * to the current Parse user. onCreate fills a feature carousel whose order depends on which
 * feature sent the user here, then connects the BillingClient and queries the matching in-app
 * products. The query callback fills the product list and selects its first entry, and the
 * purchase button launches the billing flow for that selection. onPurchasesUpdated routes each
 * completed purchase by product id: credit packs are consumed, with the amount handed to
 * PaymentsPurchaseListener, while timed plans and the lifetime plan are acknowledged. Premium
 * dates and the lifetime flag are written only after Play reports the acknowledge as OK, and
 * onConsumeResponse adds credits only on an OK result.
 */
package com.mirorex.chatl.home.payments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.mirorex.chatl.R;
import app.photos.PaymentSliderAdapter;
import com.mirorex.chatl.adapters.payments.ProductAdapter;
import com.mirorex.chatl.app.Application;
import com.mirorex.chatl.models.payments.PaymentPlan;
import app.chat.model.AppUser;
import com.mirorex.chatl.modules.dotsindicator.SpringDotsIndicator;
import app.chat.util.AppUtils;
import app.chat.payments.PaymentsCheckCallback;
import app.chat.payments.PaymentsPurchaseListener;
import app.chat.payments.PaymentsSaveCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import view.support.TimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Acts both as the product list's selection listener and as the BillingClient's purchase listener,
 * so user picks and purchase results both arrive on this activity.
 */
public class PaymentsActivity extends AppCompatActivity implements ProductAdapter.ViewHolder.Listener, PurchasesUpdatedListener {

  /**
   * Product ids sent in the SKU queries and matched again in onPurchasesUpdated; the first five
   * are premium plans, the rest are credit packs whose size the switch passes on.
   */
  private static final String BILLING_PRODUCT_PAY_LIFETIME = "mirorex.pay.lifetime";
  private static final String BILLING_PRODUCT_PAY_MONTHS_6 = "mirorex.6.months";
  private static final String BILLING_PRODUCT_PAY_MONTHS_3 = "mirorex.3.months";
  private static final String BILLING_PRODUCT_PAY_MONTHS_1 = "mirorex.1.month";
  private static final String BILLING_PRODUCT_PAY_WEEKS_1 = "mirorex.1.week";
  private static final String BILLING_PRODUCT_CREDITS_100 = "mirorex.100.credits";
  private static final String BILLING_PRODUCT_CREDITS_550 = "mirorex.550.credits";
  private static final String BILLING_PRODUCT_CREDITS_1000 = "mirorex.1000.credits";
  private static final String BILLING_PRODUCT_CREDITS_700 = "mirorex.700.credits";
  private static final String BILLING_PRODUCT_CREDITS_900 = "mirorex.900.credits";
  private static final String BILLING_PRODUCT_CREDITS_2750 = "mirorex.2750.credits";
  private static final String BILLING_PRODUCT_CREDITS_1250 = "mirorex.1250.credits";
  /**
   * Values a caller may place in the paymentTypeExtra or premiumTypeExtra intent extras; onCreate
   * compares against them to choose the title, the product query and the carousel order.
   */
  public static String PREMIUM_LIKED_TYPE = "DATOO_PREMIUM_LIKED";
  public static String PREMIUM_UNDO_TYPE = "DATOO_PREMIUM_UNDO";
  public static String MORE_VISITS_TYPE = "GET_MORE_VISITS";
  public static String POPULAR_3X_TYPE = "3X_POPULAR";
  public static String paymentTypeExtra = "PAYMENT_TYPE";
  public static String PREMIUM_TYPE = "DATOO_PREMIUM";

  /**
   * Key for the premium feature that opened the screen; it is only read when the payment type is
   * PREMIUM_TYPE.
   */
  public static String premiumTypeExtra = "PREMIUM_TYPE";
  /**
   * Built once in onCreate; launchPurchaseFlow, consumePurchase, acknowledgePremium and the
   * lifetime branch all reuse this connection.
   */
  public BillingClient billingClient;
  /**
   * Shared with productAdapter; updateProductList replaces its contents in place so the adapter
   * keeps the same list reference.
   */
  public List<SkuDetails> skuList;
  public ProductAdapter productAdapter;
  public String paymentType;
  public String premiumType;
  public RecyclerView productRecycler;
  public ViewPager carouselPager;
  /**
   * Shared with pagerAdapter in the same way; onCreate refills it and then notifies the adapter.
   */
  public ArrayList<PaymentPlan> badgeItems;
  public PaymentSliderAdapter pagerAdapter;
  public TextView titleView;
  public AppCompatButton purchaseButton;
  public AppUser currentUser;
  public LinearLayout emptyView;
  public LinearLayout emptyLayout;
  public LinearLayout loadingView;
  public ImageView imageView;
  public TextView titleTextView;
  public TextView briefView;
  public Toolbar toolbar;
  /**
   * The product the purchase button buys: set to the first queried product by updateProductList
   * and replaced whenever onSkuSelected fires.
   */
  public SkuDetails selectedSku;
  public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
  };

  @SuppressWarnings("EmptyMethod")
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TimeFormatter.setStatusBarColor(this, R.color.white);
    TimeFormatter.setLightStatusBar(this);
    setContentView(R.layout.activity_payments_product_list);
    // Later code calls paymentType.equals, so callers must supply this extra; premiumType may be
    // absent because it is only compared as constant.equals(premiumType).
    paymentType = getIntent().getStringExtra(paymentTypeExtra);
    premiumType = getIntent().getStringExtra(premiumTypeExtra);
    currentUser = (AppUser) ParseUser.getCurrentUser();
    skuList = new ArrayList<>();
    badgeItems = new ArrayList<>();
    productAdapter = new ProductAdapter(this, this, skuList);
    pagerAdapter = new PaymentSliderAdapter(this, badgeItems);
    carouselPager = (ViewPager) findViewById(R.id.productList_carouselPager);
    productRecycler = (RecyclerView) findViewById(R.id.productList_productPackageList);
    emptyView = (LinearLayout) findViewById(R.id.empty_view);
    emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
    loadingView = (LinearLayout) findViewById(R.id.loading);
    imageView = (ImageView) findViewById(R.id.image);
    titleTextView = (TextView) findViewById(R.id.title);
    briefView = (TextView) findViewById(R.id.brief);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    titleView = (TextView) findViewById(R.id.productList_title);
    purchaseButton = (AppCompatButton) findViewById(R.id.payments_purchaseButton);
    // show the loading state until the products are known
    productRecycler.setVisibility(View.GONE);
    // emptyLayout stays visible from here on, since setContentVisible(false) does not touch it, so
    // error and empty messages shown in emptyView appear inside it.
    emptyLayout.setVisibility(View.VISIBLE);
    emptyView.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
    purchaseButton.setVisibility(View.GONE);
    SpringDotsIndicator dotsIndicator = (SpringDotsIndicator) findViewById(R.id.productList_carouselIndicator);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle("");
    getSupportActionBar().setElevation(2f);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    productRecycler.setAdapter(productAdapter);
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    mLayoutManager.setReverseLayout(false);
    productRecycler.setItemViewCacheSize(12);
    productRecycler.setHasFixedSize(true);
    productRecycler.setNestedScrollingEnabled(true);
    productRecycler.setBackgroundResource(R.color.white);
    productRecycler.setBackgroundColor(Color.WHITE);
    productRecycler.setLayoutManager(mLayoutManager);
    // Premium joins three strings with single spaces, activate, the app name and premium; every
    // other payment type shows the refill-credits title.
    if (paymentType.equals(PREMIUM_TYPE)) {
      titleView.setText(String.format("%s %s %s", getString(R.string.activate), getString(R.string.app_name), getString(R.string.premium)));
    } else {
      titleView.setText(R.string.refill_cre);
    }
    carouselPager.setAdapter(pagerAdapter);
    dotsIndicator.setViewPager(carouselPager);
    carouselPager.addOnPageChangeListener(pageChangeListener);
    // The lambda reads selectedSku at click time; the button is only made visible by
    // setContentVisible(true), which always follows updateProductList, so a product is selected by
    // then.
    purchaseButton.setOnClickListener(view -> launchPurchaseFlow());
    List<PaymentPlan> founditems = new ArrayList<>();
    if (paymentType.equals(PREMIUM_TYPE)) {
      PaymentPlan chat = new PaymentPlan();
      chat.setType("PREMIUM");
      chat.setTitle(Application.getInstance().getString(R.string.unlimited_messages));
      chat.setIconRes(R.drawable.ic_badge_feature_chat);
      PaymentPlan favourites = new PaymentPlan();
      favourites.setType("PREMIUM");
      favourites.setTitle(Application.getInstance().getString(R.string.who_added_you));
      favourites.setIconRes(R.drawable.ic_badge_feature_favourites);
      PaymentPlan likedme = new PaymentPlan();
      likedme.setType("PREMIUM");
      likedme.setTitle(Application.getInstance().getString(R.string.who_liked_you));
      likedme.setIconRes(R.drawable.ic_badge_feature_liked_you);
      PaymentPlan messages = new PaymentPlan();
      messages.setType("PREMIUM");
      messages.setTitle(Application.getInstance().getString(R.string.get_messsage_read));
      messages.setIconRes(R.drawable.ic_badge_feature_special_delivery);
      PaymentPlan chatnoob = new PaymentPlan();
      chatnoob.setType("PREMIUM");
      chatnoob.setTitle(Application.getInstance().getString(R.string.chat_with_girls));
      chatnoob.setIconRes(R.drawable.ic_badge_feature_chat_with_newbies);
      PaymentPlan undone = new PaymentPlan();
      undone.setType("PREMIUM");
      undone.setTitle(Application.getInstance().getString(R.string.undo_no));
      undone.setIconRes(R.drawable.ic_badge_feature_undo);
      PaymentPlan popular = new PaymentPlan();
      popular.setType("PREMIUM");
      popular.setTitle(Application.getInstance().getString(R.string.chat_popular));
      popular.setIconRes(R.drawable.ic_badge_feature_chat_with_tired);
      PaymentPlan invisible = new PaymentPlan();
      invisible.setType("PREMIUM");
      invisible.setTitle(Application.getInstance().getString(R.string.go_incognito));
      invisible.setIconRes(R.drawable.ic_badge_feature_invisible_mode);
      // the feature that led the user here comes first
      if (PREMIUM_LIKED_TYPE.equals(premiumType)) {
        Collections.addAll(founditems, likedme, chat, undone, favourites);
        Collections.addAll(founditems, messages, chatnoob, popular, invisible);
      } else if (PREMIUM_UNDO_TYPE.equals(premiumType)) {
        Collections.addAll(founditems, undone, chat, likedme, favourites);
        Collections.addAll(founditems, messages, chatnoob, popular, invisible);
      } else if ("DATOO_PREMIUM_INCOGNITO".equals(premiumType)) {
        Collections.addAll(founditems, invisible, chat, undone, likedme);
        Collections.addAll(founditems, favourites, messages, chatnoob, popular);
      } else if ("DATOO_PREMIUM_MESSAGES".equals(premiumType)) {
        Collections.addAll(founditems, chat, likedme, undone, favourites);
        Collections.addAll(founditems, messages, chatnoob, popular, invisible);
      } else {
        Collections.addAll(founditems, chat, favourites, likedme, messages);
        Collections.addAll(founditems, chatnoob, undone, popular, invisible);
      }
    } else {
      PaymentPlan bundle = new PaymentPlan();
      bundle.setType("NORMAL");
      // Subtitles are the credit cost followed by the credits label, e.g. "200 " plus the label;
      // the bundle costs 200, riseup 50 and the other three cards 100.
      bundle.setSubtitle(String.format("%s %s", 200, getString(R.string.credits_)));
      bundle.setTitle(Application.getInstance().getString(R.string.enyoy_service));
      bundle.setIconRes(R.drawable.ic_badge_feature_bundle_sale);
      PaymentPlan riseup = new PaymentPlan();
      riseup.setType("NORMAL");
      riseup.setSubtitle(String.format("%s %s", 50, getString(R.string.credits_)));
      riseup.setTitle(Application.getInstance().getString(R.string.first_nearby));
      riseup.setIconRes(R.drawable.ic_badge_feature_riseup);
      PaymentPlan visits = new PaymentPlan();
      visits.setType("NORMAL");
      visits.setSubtitle(String.format("%s %s", 100, getString(R.string.credits_)));
      visits.setTitle(Application.getInstance().getString(R.string.more_visits));
      visits.setIconRes(R.drawable.ic_badge_feature_spotlight);
      PaymentPlan extra_shows = new PaymentPlan();
      extra_shows.setType("NORMAL");
      extra_shows.setSubtitle(String.format("%s %s", 100, getString(R.string.credits_)));
      extra_shows.setTitle(Application.getInstance().getString(R.string.more_matches));
      extra_shows.setIconRes(R.drawable.ic_badge_feature_extra_shows);
      PaymentPlan im_online = new PaymentPlan();
      im_online.setType("NORMAL");
      im_online.setSubtitle(String.format("%s %s", 100, getString(R.string.credits_)));
      im_online.setTitle(Application.getInstance().getString(R.string.you_re_online));
      im_online.setIconRes(R.drawable.ic_badge_feature_attention_boost);
      // Only the 3X_POPULAR type shows all five cards with the bundle first; the other four types
      // leave out the bundle and lead with their own feature, and an unmatched type leaves the
      // carousel empty.
      if (paymentType.equals(POPULAR_3X_TYPE)) {
        Collections.addAll(founditems, bundle, riseup, visits, extra_shows);
        founditems.add(im_online);
      } else if (paymentType.equals("RISE_UP")) {
        Collections.addAll(founditems, riseup, visits, extra_shows, im_online);
      } else if (paymentType.equals(MORE_VISITS_TYPE)) {
        Collections.addAll(founditems, visits, riseup, extra_shows, im_online);
      } else if (paymentType.equals("ADD_EXTRA_SHOWS")) {
        Collections.addAll(founditems, extra_shows, riseup, visits, im_online);
      } else if (paymentType.equals("SHOW_IM_ONLINE")) {
        Collections.addAll(founditems, im_online, riseup, visits, extra_shows);
      }
    }
    // Copies into the list the pager adapter already holds, so the adapter must be notified
    // afterwards to redraw.
    badgeItems.clear();
    badgeItems.addAll(founditems);
    pagerAdapter.notifyDataSetChanged();

    /*
     * Initial Setup and connection with Google Play
     * */
    billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
    final BillingClient client = billingClient;
    client.startConnection(new BillingClientStateListener() {

      @Override
      public void onBillingSetupFinished(BillingResult billingResponse) {
        // Both branches ask for INAPP products; premium ids go to onSubscriptionsQueried and
        // credit ids to onProductsQueried, and the two callbacks treat their results the same way.
        if (billingResponse.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          if (paymentType.equals(PREMIUM_TYPE)) {
            // premiums only can be bought on inapp
            client.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                    .setSkusList(Arrays.asList(BILLING_PRODUCT_PAY_MONTHS_6, BILLING_PRODUCT_PAY_MONTHS_3, BILLING_PRODUCT_PAY_MONTHS_1,
                            BILLING_PRODUCT_PAY_WEEKS_1, BILLING_PRODUCT_PAY_LIFETIME))
                    .setType(BillingClient.SkuType.INAPP)
                    .build(),
                    PaymentsActivity.this::onSubscriptionsQueried);
          } else {
            // only can be buyed credits on inapp
            client.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                    .setSkusList(Arrays.asList(BILLING_PRODUCT_CREDITS_100, BILLING_PRODUCT_CREDITS_550, BILLING_PRODUCT_CREDITS_1000,
                            BILLING_PRODUCT_CREDITS_700, BILLING_PRODUCT_CREDITS_900, BILLING_PRODUCT_CREDITS_1250, BILLING_PRODUCT_CREDITS_2750))
                    .setType(BillingClient.SkuType.INAPP)
                    .build(),
                    PaymentsActivity.this::onProductsQueried);
          }
        } else {
          // Handle the error when the billing setup fails
          setContentVisible(false);
          // Empty view
          imageView.setImageResource(R.drawable.ic_close);
          titleTextView.setText(R.string.error_ocurred);
          briefView.setText(R.string.error_try_again_later);
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        // Handle the error when a billing client is disconnected
        setContentVisible(false);
        // Empty view
        imageView.setImageResource(R.drawable.ic_close);
        titleTextView.setText(R.string.error_ocurred);
        briefView.setText(R.string.error_try_again_later);
      }
    });
  }

  @Override
  public boolean onSupportNavigateUp() {
    // The toolbar up arrow behaves like back; returning true marks the event as handled.
    onBackPressed();
    return true;
  }

  /**
   * Parse's increment raises the "credit" field by the amount relative to the stored value, and
   * saveEventually queues the save so it can finish later; the toast, e.g. "550" plus the
   * added-credits text, appears only when the save reports no error.
   */
  public void addCredits(int credits) {
    // increment credits
    currentUser.increment("credit", credits);
    // save
    currentUser.saveEventually(e -> {
      if (e == null) {
        AppUtils.showToast(PaymentsActivity.this, String.format("%s %s", credits,
                Application.getInstance().getString(R.string.credit_added_to_yo_a)), false);
      }
    });
  }

  public void extendPremium(int duration) {
    // The new end date counts from the current time, not from any existing premium date: 90 gives
    // now plus three calendar months, 7 gives now plus seven days, and any other value leaves the
    // date at the current time.
    Calendar calendar = Calendar.getInstance();
    if (duration == 7) {
      calendar.add(Calendar.DAY_OF_WEEK, 7);
    } else if (duration == 30) {
      calendar.add(Calendar.DAY_OF_MONTH, 30);
    } else if (duration == 90) {
      calendar.add(Calendar.MONTH, 3);
    } else if (duration == 180) {
      calendar.add(Calendar.MONTH, 6);
    }
    // The computed date replaces the "premium" field; PaymentsCheckCallback receives the save
    // result.
    currentUser.put("premium", calendar.getTime());
    currentUser.saveEventually(new PaymentsCheckCallback(this));
  }

  /**
   * Both query callbacks check that detail is non-empty before calling, since get(0) needs at
   * least one entry; the list is replaced and its first product becomes the selection.
   */
  public final void updateProductList(List<SkuDetails> detail, SkuDetails restore) {
    skuList.clear();
    skuList.addAll(detail);
    productAdapter.notifyDataSetChanged();
    // the first product is selected by default
    selectedSku = skuList.get(0);
  }

  /**
   * Both branches hide the loading view; the visible branch hides the empty area, while the hidden
   * branch shows emptyView and relies on emptyLayout still being visible from onCreate.
   */
  public final void setContentVisible(boolean visible) {
    if (visible) {
      emptyLayout.setVisibility(View.GONE);
      productRecycler.setVisibility(View.VISIBLE);
      purchaseButton.setVisibility(View.VISIBLE);
    } else {
      productRecycler.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      purchaseButton.setVisibility(View.GONE);
    }
    loadingView.setVisibility(View.GONE);
  }

  /**
   * Uses whatever selectedSku holds at click time; setVrPurchaseFlow(false) requests the ordinary
   * purchase screen, and the outcome arrives asynchronously in onPurchasesUpdated rather than
   * here.
   */
  public void launchPurchaseFlow() {
    BillingClient client = billingClient;
    final SkuDetails skuDetails = selectedSku;
    BillingFlowParams.Builder partialBuilder;
    partialBuilder = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails); // supply it
    final BillingFlowParams params = partialBuilder.setVrPurchaseFlow(false)
            .build();
    client.launchBillingFlow(PaymentsActivity.this, params);
  }

  /**
   * Handles the premium query: OK with at least one product fills and shows the list, OK with none
   * shows the no-plans message, and any other code shows the generic retry-later error.
   */
  public void onSubscriptionsQueried(BillingResult queryResult, List<SkuDetails> details) {
    if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      if (details != null && details.size() > 0) {
        // update list
        updateProductList(details, details.get(0));
        // visible
        setContentVisible(true);
      } else {
        // hide
        setContentVisible(false);
        // Empty view
        imageView.setImageResource(R.drawable.ic_badge_feature_premium);
        titleTextView.setText(R.string.no_subs_found);
        briefView.setText(R.string.no_subs_found_explain);
      }
    } else {
      // hide
      setContentVisible(false);
      // Empty view
      imageView.setImageResource(R.drawable.ic_close);
      titleTextView.setText(R.string.error_ocurred);
      briefView.setText(R.string.error_try_again_later);
    }
  }

  /**
   * Same three outcomes as onSubscriptionsQueried, including the same no-subscriptions message,
   * but for the credit-pack query.
   */
  public void onProductsQueried(BillingResult queryResult, List<SkuDetails> details) {
    if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      if (details != null && details.size() > 0) {
        // update list
        updateProductList(details, details.get(0));
        // visible
        setContentVisible(true);
      } else {
        // hide
        setContentVisible(false);
        // Empty view
        imageView.setImageResource(R.drawable.ic_badge_feature_premium);
        titleTextView.setText(R.string.no_subs_found);
        briefView.setText(R.string.no_subs_found_explain);
      }
    } else {
      // hide
      setContentVisible(false);
      // Empty view
      imageView.setImageResource(R.drawable.ic_close);
      titleTextView.setText(R.string.error_ocurred);
      briefView.setText(R.string.error_try_again_later);
    }
  }

  /**
   * Shows the premium toast only when the save reported no error; a failed save shows nothing.
   */
  public void onPremiumSaved(ParseException e) {
    if (e == null) {
      AppUtils.showToast(this, Application.getInstance().getString(R.string.you_are_premium), false);
    }
  }

  /**
   * Same rule as onPremiumSaved: the toast appears only when the exception is null.
   */
  public void onPremiumRestored(ParseException e) {
    if (e == null) {
      AppUtils.showToast(this, Application.getInstance().getString(R.string.you_are_premium), false);
    }
  }

  /*
   * Credit packs are consumed, premium plans are acknowledged.
   */
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    // Only an OK result with a non-null list is processed; a user cancel gets its own toast and
    // every other code gets the retry-later toast.
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
      for (Purchase purchase : purchases) {
        int purchaseState = purchase.getPurchaseState();
        // Purchases in any other state, such as pending, are skipped and grant nothing in this
        // pass.
        boolean purchasedWorked = purchaseState == Purchase.PurchaseState.PURCHASED;
        if (purchasedWorked) {
          // Get sku identifier to check what is bought
          String purchaseSku = purchase.getSku();
          // Credit packs go to consumePurchase with the pack size, e.g. the 1250 id grants 1250;
          // timed plans go to acknowledgePremium with a day count of 7, 30, 90 or 180. An id not
          // listed here matches no case and is ignored.
          switch (purchaseSku) {
            case BILLING_PRODUCT_CREDITS_1000: {
              consumePurchase(1000, purchase);
              break;
            }
            case BILLING_PRODUCT_CREDITS_700: {
              consumePurchase(700, purchase);
              break;
            }
            case BILLING_PRODUCT_PAY_MONTHS_3: {
              acknowledgePremium(90, purchase);
              break;
            }
            case BILLING_PRODUCT_PAY_MONTHS_6: {
              acknowledgePremium(180, purchase);
              break;
            }
            case BILLING_PRODUCT_PAY_MONTHS_1: {
              acknowledgePremium(30, purchase);
              break;
            }
            case BILLING_PRODUCT_PAY_WEEKS_1: {
              acknowledgePremium(7, purchase);
              break;
            }
            case BILLING_PRODUCT_CREDITS_100: {
              consumePurchase(100, purchase);
              break;
            }
            case BILLING_PRODUCT_CREDITS_550: {
              consumePurchase(550, purchase);
              break;
            }
            case BILLING_PRODUCT_CREDITS_900: {
              consumePurchase(900, purchase);
              break;
            }
            case BILLING_PRODUCT_CREDITS_2750: {
              consumePurchase(2750, purchase);
              break;
            }
            case BILLING_PRODUCT_CREDITS_1250: {
              consumePurchase(1250, purchase);
              break;
            }
            case BILLING_PRODUCT_PAY_LIFETIME: {
              String token = purchase.getPurchaseToken();
              // A missing token throws inside this listener callback, which stops processing of
              // any remaining purchases in the list.
              if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
              }
              // generate acknowledge params
              AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                      .setPurchaseToken(token)
                      .build();
              // commit
              AcknowledgePurchaseResponseListener listener = acknowledgeResult -> {
                // Lifetime premium is stored as a flag rather than a date, and only after Play
                // reports the acknowledge as OK.
                if (acknowledgeResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                  return;
                }
                // save
                currentUser.setPremiumLifetime(true);
                currentUser.saveEventually(new PaymentsSaveCallback(PaymentsActivity.this));
              };
              billingClient.acknowledgePurchase(acknowledgeParams, listener);
              break;
            }
          }
        }
      }
    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
      //handle cancel state
      AppUtils.showToast(this, Application.getInstance().getString(R.string.purchase_canceled), true);
    } else {
      AppUtils.showToast(this, Application.getInstance().getString(R.string.error_try_again_later), true);
    }
  }

  @Override
  public void onSkuSelected(SkuDetails sku) {
    // Redraws the list to show the new pick; selectedSku is then what the purchase button buys
    // next.
    productAdapter.notifyDataSetChanged();
    // current selected sku on purchase button
    selectedSku = sku;
  }

  /**
   * Consumes a credit pack; the credits are added once Google Play confirms the consumption.
   *
   * @param token    amount of credits to add
   * @param purchase purchase to consume
   */
  public void consumePurchase(int token, Purchase purchase) {
    // Consuming needs the purchase token; unlike an acknowledged plan, a consumed pack can be
    // bought again.
    String token1 = purchase.getPurchaseToken();
    if (token1 == null) {
      throw new IllegalArgumentException("Purchase token must be set");
    }
    final ConsumeParams consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(token1)
            .build();
    // The credit amount travels with the listener, so the consume result can be matched to the
    // number of credits to add.
    final ConsumeResponseListener listener = new PaymentsPurchaseListener(this, token);
    billingClient.consumeAsync(consumeParams, listener);
  }

  /**
   * Here token is the day count, e.g. 30 for the one-month plan; the purchase is acknowledged
   * rather than consumed, and extendPremium runs only when the acknowledge returns OK.
   */
  public void acknowledgePremium(int token, Purchase purchase) {
    String token1 = purchase.getPurchaseToken();
    if (token1 == null) {
      throw new IllegalArgumentException("Purchase token must be set");
    }
    // generate acknowledge params
    AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(token1)
            .build();
    // commit
    AcknowledgePurchaseResponseListener listener = acknowledgeResult -> {
      if (acknowledgeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
        extendPremium(token);
      }
    };
    billingClient.acknowledgePurchase(acknowledgeParams, listener);
  }

  /**
   * A non-OK consume result adds nothing; on OK the credit amount in token, not outToken, is
   * passed to addCredits.
   */
  public void onConsumeResponse(int token, BillingResult billingResult, String outToken) {
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      return;
    }
    // update credits
    addCredits(token);
  }

}
