/*
 * Turns an order push into an on-screen prompt and, once the user taps it, into a launch of the
 * matching order screen. handleNotification parses the push JSON and hands it to routeByUrl, which
 * drops the push when the top activity already shows the related screen and otherwise shows a
 * SuspendView through showConfirmThenOpen. A tap runs openTargetActivity, which maps the push
 * "url" to a numeric code, loads an activity class by the name held in ApiUrls and calls
 * startOrderActivity. openTargetActivity first stores the activity name and push JSON in static
 * fields that startOrderActivity reads, so startOrderActivity expects that call to come first.
 */
package com.dalvera.user.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.config.ApiUrls;
import com.dalvera.user.activity.dispatchOrder.UserWorkOrderActivity;
import com.dalvera.user.activity.dispatchOrder.UserWorkOrderDetails;
import com.dalvera.user.customizedialog.SuspendView;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderNavigator {

      /**
       * Activity name captured when the prompt was built; startOrderActivity skips the launch when
       * this name already contains the target class's simple name.
       */
      private static String currentActivityName;
      /**
       * Last "current_page" value read from a push, written again by openTargetActivity on every
       * tap.
       */
      private static String currentPage;
      /**
       * Push JSON of the latest tap; startOrderActivity reads "cancel_type" and "current_page"
       * from it when it picks extras for helper screens.
       */
      private static JSONObject pushJson;

      /**
       * Shows the push title and body in a SuspendView and puts all navigation off until the user
       * taps it. Whether the app is running is checked only at tap time, not when the prompt
       * appears. If it runs, the push is routed through openTargetActivity; if not, the app is
       * started from its launcher entry and the push itself is not routed to any order screen.
       */
      private static void showConfirmThenOpen(Context context, String orderActivityName,
                                              String title, String body,
                                              JSONObject history, String orderId) {
            SuspendView.newInstance().show(context, title, body, new SuspendView.TapListener() {
                  @Override
                  public void onTap() {
                        AppUtils.LogUtils.log("点击了吗？？");
                        if (DeviceUtils.isAppRunning(context, "com.dalvera.user")) {
                              openTargetActivity(context, orderActivityName, history, orderId);
                        } else {
                              Intent LaunchIntent = context.getPackageManager()
                                      .getLaunchIntentForPackage("com.dalvera.user");
                              // NEW_TASK lets this context start an activity even when it is not
                              // an Activity; RESET_TASK_IF_NEEDED makes the launch act as the
                              // task's front door, as a launcher tap does.
                              LaunchIntent.setFlags(
                                      Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                              context.startActivity(LaunchIntent);
                        }
                  }
            });

      }

     /**
      * Entry point for a received push. history must be a JSON object string; if it does not
      * parse, the stack trace is printed and no prompt appears. A push with no "url" reads as an
      * empty string, which routeByUrl's default case ignores.
      */
     public static void handleNotification(Context context,
                                            String orderId,
                                            String orderActivityName,
                                            String title, String body, String history) {
        try {
              JSONObject jsonObject = new JSONObject(history);

              String glx = jsonObject.optString("glx");
              String pushType = jsonObject.optString("push_type");
              String pushOrderId = jsonObject.optString("orderid");
              String jsonStr = DeviceUtils.getTopActivityClassName(context);
              // The orderActivityName passed in here is not forwarded; routeByUrl looks up the top
              // activity itself and passes that name on.
              routeByUrl(context,orderActivityName,title,body,jsonObject,orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

      }

      /**
       * Runs when the prompt is tapped. The switch turns the push "url" into a code, then the
       * if-chain picks the activity class, the JSON key for the order number and the spec handed
       * to startOrderActivity. Buy and send routes pass spec "" and so only get an "orderid"
       * extra; helper and biz routes pass a non-empty spec, which makes startOrderActivity choose
       * extras by target class.
       */
      private static void openTargetActivity(Context context, String orderActivityName,
                                             JSONObject history, String orderId) {
            // Class.forName throws when a name in ApiUrls cannot be loaded; the catch at the end
            // then leaves the method with no screen opened.
            try {
              currentPage = history.optString("current_page");
              String url = history.optString("url");
              // Buy and send routes use "orderid", falling back to "order_no" when that is missing
              // or empty; the helper and biz routes below read "order_no" or "batch_no" directly.
              String orderNo = history.optString("orderid");
              if (TextUtils.isEmpty(orderNo)) {
                    orderNo = history.optString("order_no");
              }

              // Both fields must be set before any startOrderActivity call below, since that
              // method reads them instead of taking them as arguments.
              currentActivityName = orderActivityName;
              pushJson = history;
              Class<?> cls;
              int color_alarm;
              // Several urls can share one code: the user and provider assign notices both map to
              // 18.
              switch (url){
                    case "errand.buy.worker.task":
                          color_alarm = 0;
                          break;
                    case "errand.buy.worker.cancel":
                          color_alarm = 1;
                          break;
                    case "errand.buy.auto.cancel":
                          color_alarm = 2;
                          break;
                    case "errand.buy.platform.cancel":
                          color_alarm = 4;
                          break;
                    case "errand.buy.worker.expense":
                          color_alarm = 3;
                          break;
                    case "errand.send.worker.task":
                          color_alarm = 5;
                          break;
                    case "errand.send.worker.cancel":
                          color_alarm = 6;
                          break;
                    case "errand.send.platform.cancel":
                          color_alarm = 7;
                          break;
                    //代拿

                    case "errand.helper.worker.task":
                          color_alarm =8;
                          break;
                    case "errand.helper.worker.cancel":
                          color_alarm =9;
                          break;
                    case "errand.helper.auto.cancel":
                          color_alarm =10;
                          break;
                    case "errand.helper.platform.cancel":
                          color_alarm =11;
                          break;
                    case "biz.send.tmp.worker.accept":
                          color_alarm =12;
                          break;
                    case "biz.send.tmp.worker.input":
                          color_alarm =13;
                          break;
                    case "biz.send.tmp.worker.cancel":
                          color_alarm =14;
                          break;
                    case "biz.send.worker.task":
                          color_alarm =15;
                          break;
                    case "biz.send.worker.cancel":
                          color_alarm =16;
                          break;
                    case "biz.send.auto.cancel":
                          color_alarm =17;
                          break;
                    case "biz.send.assign.user.notice":
                    case "biz.send.assign.provider.notice":
                          color_alarm =18;
                          break;
                    case "biz.send.platform.cancel":
                          color_alarm =19;
                          break;
                    // Urls with no case here return without opening anything, even though the user
                    // tapped the prompt.
                    default:
                          return;
              }

              // Example: "errand.buy.worker.expense" gives code 3 and opens buyOrderActivity with
              // its order number, unless the stored activity name already contains that class
              // name.
              if (color_alarm==0 || color_alarm==3) {
                    // This compares against the full class name from ApiUrls, while
                    // startOrderActivity compares against the simple name; a match in either place
                    // cancels the launch.
                    if (orderActivityName.contains(ApiUrls.buyOrderActivity)) {
                          return;
                    }
                    cls = Class.forName(ApiUrls.buyOrderActivity);
                    startOrderActivity(context, cls, orderNo, "");

              } else if (color_alarm==1) {

                    currentPage = history.optString("current_page");
                    // For a buy worker cancel, current_page picks the screen: "task" goes to
                    // buyOrderActivity, "detail" to buyDetailActivity. Example: current_page
                    // "detail" with orderid "A1" starts buyDetailActivity with extra orderid "A1".
                    if (currentPage.equals("task")) {

                          if (orderActivityName.contains(ApiUrls.buyOrderActivity)) {
                                return;
                          }
                          cls = Class.forName(ApiUrls.buyOrderActivity);
                          startOrderActivity(context, cls, orderNo, "");
                    } else if (currentPage.equals("detail")) {

                          // The detail branch has no activity-name check of its own; only the
                          // simple-name check in startOrderActivity can stop this launch.
                          cls = Class.forName(ApiUrls.buyDetailActivity);
                          startOrderActivity(context, cls, orderNo, "");
                    } else if (currentPage.equals("cancel")) {

                    }

              } else if (color_alarm==5) {
                    // Same pattern as the buy task route, applied to sendTaskActivity.
                    if (orderActivityName.contains(ApiUrls.sendTaskActivity)) {
                          return;
                    }
                    cls = Class.forName(ApiUrls.sendTaskActivity);
                    startOrderActivity(context, cls, orderNo, "");

              } else if (color_alarm==6) {
                    currentPage = history.optString("current_page");
                    // Mirrors the buy cancel route: "task" opens sendTaskActivity unless it is
                    // already named, "detail" opens sendDetailActivity.
                    if (currentPage.equals("task")) {
                          if (orderActivityName.contains(ApiUrls.sendTaskActivity)) {
                                return;
                          }
                          cls = Class.forName(ApiUrls.sendTaskActivity);
                          startOrderActivity(context, cls, orderNo, "");
                    } else if (currentPage.equals("detail")) {
                          cls = Class.forName(ApiUrls.sendDetailActivity);
                          startOrderActivity(context, cls, orderNo, "");
                    } else if (currentPage.equals("cancel")) {

                    }

              } else if (color_alarm==8) {

                    if (orderActivityName.contains(ApiUrls.helperOrderActivity)) {
                          return;
                    }
                    cls = Class.forName(ApiUrls.helperOrderActivity);
                    // Only the fact that spec is non-empty matters to startOrderActivity; the
                    // class name passed as spec is not otherwise read.
                    startOrderActivity(context, cls, history.optString("order_no"), ApiUrls.helperOrderActivity);


              } else if (color_alarm==10) {

                    if (orderActivityName.contains(ApiUrls.helperDetailActivity)) {
                          return;
                    }
                    //代拿详情
                    cls = Class.forName(ApiUrls.helperDetailActivity);
                    startOrderActivity(context, cls, history.optString("order_no"), ApiUrls.helperDetailActivity);

              }  else if (color_alarm==9) {
                    // Helper worker cancels are dropped while the stored name contains
                    // helperOrderActivity, whatever current_page says.
                    if (orderActivityName.contains(ApiUrls.helperOrderActivity)) {
                          return;
                    }
                    // current_page "cancel" opens the helper detail screen; any other value opens
                    // the helper order screen.
                    if (history.optString("current_page").equals("cancel")){
                          cls = Class.forName(ApiUrls.helperDetailActivity);
                          startOrderActivity(context, cls, history.optString("order_no"), ApiUrls.helperOrderActivity);

                    }else{
                          cls = Class.forName(ApiUrls.helperOrderActivity);
                          startOrderActivity(context, cls, history.optString("order_no"), ApiUrls.helperOrderActivity);

                    }
              } else if (color_alarm==11) {
                    cls = Class.forName(ApiUrls.helperDetailActivity);
                    startOrderActivity(context, cls, history.optString("order_no"), ApiUrls.helperDetailActivity);

              } else if (color_alarm==12 || color_alarm==13 || color_alarm==14 || color_alarm==18) {
                    // The temporary pickup routes and both assign notices open batchActivity with
                    // "batch_no", which startOrderActivity sends under the "orderid" extra key.
                    cls = Class.forName(ApiUrls.batchActivity);
                    startOrderActivity(context, cls, history.optString("batch_no"), ApiUrls.helperDetailActivity);

              } else if (color_alarm==15) {
                    cls = Class.forName(ApiUrls.galraNixTaskActivity);
                    startOrderActivity(context, cls, history.optString("order_no"), ApiUrls.helperDetailActivity);

              } else if (color_alarm==16) {
                    // For biz worker cancels, current_page "cancel" opens galraNixDetailActivity
                    // and any other value opens galraNixCancelActivity.
                    if (history.optString("current_page").equals("cancel")){
                          cls = Class.forName(ApiUrls.galraNixDetailActivity);
                          startOrderActivity(context, cls, history.optString("order_no"), ApiUrls.helperOrderActivity);
                    }else{
                          cls = Class.forName(ApiUrls.galraNixCancelActivity);
                          startOrderActivity(context, cls, history.optString("order_no"), ApiUrls.helperOrderActivity);
                    }

              } else if (color_alarm==17) {
                    // Timeout and platform cancels both open galraNixDetailActivity; they differ
                    // only in the spec string, which has no effect beyond being non-empty.
                    cls = Class.forName(ApiUrls.galraNixDetailActivity);
                    startOrderActivity(context, cls, history.optString("order_no"), ApiUrls.helperOrderActivity);

              } else if (color_alarm==19) {
                    cls = Class.forName(ApiUrls.galraNixDetailActivity);
                    startOrderActivity(context, cls, history.optString("order_no"), ApiUrls.helperDetailActivity);

              }
            }catch (ClassNotFoundException ex){

            }
      }



      /**
       * Decides whether to prompt for a push. No prompt is shown when the top activity already is
       * the related screen. Most biz.send urls also need the "isGalraNix" preference, which
       * defaults to false. The top activity name, not orderActivityName, is what later reaches
       * startOrderActivity.
       */
      private static void routeByUrl(Context context, String orderActivityName,
                                     String title, String body, JSONObject history, String orderId) {

            // The url selects the case; an unknown or missing url reaches the default and shows no
            // prompt.
            String url = history.optString("url");
            String orderNo = history.optString("orderid");
            if (TextUtils.isEmpty(orderNo)) {
                  orderNo = history.optString("order_no");
            }
            // The top activity is read through ContextHolder's context, not the context passed in;
            // this name is what showConfirmThenOpen later stores as currentActivityName.
            String activityName = DeviceUtils
                    .getTopActivityClassName(ContextHolder.getContext());
            // Most cases return first when the top activity name contains the screen tied to that
            // url, so a user already on that screen gets no prompt.
            switch (url){
                  case "errand.buy.worker.task"://接单
                  case "errand.buy.worker.cancel"://跑腿取消
                  case "errand.buy.auto.cancel"://超时取消
                  case "errand.buy.worker.expense":
                  case "errand.buy.platform.cancel"://平台取消
                        if (activityName.contains(ApiUrls.buyOrderActivity)) {
                              return;
                        }
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);

                        break;

                  case "errand.send.worker.task"://接单
                  case "errand.send.worker.cancel"://跑腿取消
                  case "errand.send.auto.cancel"://超时取消
                  case "errand.send.platform.cancel"://平台取消
                        if (activityName.contains(ApiUrls.sendTaskActivity)) {
                              return;
                        }
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;

                  // No screen check here: this refund url always prompts.
                  case "errand.user.order.cancel.refund":
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;


                  //代拿
                  case "errand.helper.worker.task"://跑腿接单
                  case "errand.helper.worker.cancel"://跑腿取消
                        // getSimpleName gives the bare class name, so contains matches whether the
                        // top name is a simple or a fully qualified one.
                        if (activityName.contains(UserWorkOrderActivity.class.getSimpleName())) {
                              return;
                        }
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;
                  case "errand.helper.auto.cancel"://超时取消
                        if (activityName.contains(UserWorkOrderDetails.class.getSimpleName())) {
                              return;
                        }

                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;
                  // User confirm and platform cancel share one check against helperOrderActivity.
                  case "errand.helper.user.confirm":
                  case "errand.helper.platform.cancel"://平台取消
                        if (activityName.contains(ApiUrls.helperOrderActivity)) {
                              return;
                        }
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;

                  // User cancel and small-fee notices use the same helperOrderActivity check as
                  // the cases above.
                  case "errand.helper.user.cancel":
                  case "errand.helper.small.fee.notice":
                        if (activityName.contains(ApiUrls.helperOrderActivity)) {
                              return;
                        }
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;

                  //用户同城

                  case "biz.send.tmp.worker.accept"://确认取货
                        // The preference check comes first, so with "isGalraNix" false the push is
                        // dropped whatever screen is on top.
                        if (!AppUtils.PrefsHelper.getBoolean("isGalraNix", false)) {
                              return;
                        }
                        if (activityName.contains(ApiUrls.batchActivity)) {
                              return;
                        }
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;
                  case "biz.send.tmp.worker.input"://录入货源
                        if (!AppUtils.PrefsHelper.getBoolean("isGalraNix", false)) {
                              return;
                        }
                        if (activityName.contains(ApiUrls.batchActivity)) {
                              return;
                        }
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;

                  case "biz.send.tmp.worker.cancel"://取消取货
                        if (!AppUtils.PrefsHelper.getBoolean("isGalraNix", false)) {
                              return;
                        }
                        if (activityName.contains(ApiUrls.batchActivity)) {
                              return;
                        }
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;
                  case "biz.send.worker.task"://伙伴接单
                        if (!AppUtils.PrefsHelper.getBoolean("isGalraNix", false)) {
                              return;
                        }
                        if (activityName.contains(ApiUrls.galraNixTaskActivity)) {
                              return;
                        }
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;
                  case "biz.send.worker.cancel"://伙伴取消
                        if (!AppUtils.PrefsHelper.getBoolean("isGalraNix", false)) {
                              return;
                        }
                        if (activityName.contains(ApiUrls.galraNixCancelActivity)) {
                              return;
                        }
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;

                  case "biz.send.auto.cancel"://超时取消
                        if (!AppUtils.PrefsHelper.getBoolean("isGalraNix", false)) {
                              return;
                        }
                        if (activityName.contains(ApiUrls.galraNixCancelActivity)) {
                              return;
                        }
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;
                  case "biz.send.assign.provider.notice":
                        if (!AppUtils.PrefsHelper.getBoolean("isGalraNix", false)) {
                              return;
                        }
                        if (activityName.contains(ApiUrls.batchActivity)) {
                              return;
                        }
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;
                  // Platform cancel is the only biz.send url not gated by "isGalraNix".
                  case "biz.send.platform.cancel"://平台取消
                        if (activityName.contains(ApiUrls.galraNixCancelActivity)) {
                              return;
                        }
                        showConfirmThenOpen(context, activityName,title, body,history, orderId);
                        break;
                  // Any url not listed, including ones openTargetActivity knows, is ignored here
                  // and never prompted.
                  default:
                        return;
            }
      }

      /**
       * Starts cls unless currentActivityName already contains its simple name. An empty spec
       * sends only "orderid"; any other spec picks extras by matching names inside the class's
       * string form. Every branch puts the order number under "orderid". Reads currentActivityName
       * and pushJson, so openTargetActivity must have set them.
       */
      public static void startOrderActivity(Context context, Class cls,
                                             String orderNo, String spec) {
            if (currentActivityName.contains(cls.getSimpleName())) {
                  return;
            }
            AppUtils.LogUtils.log("进入了enterOrderActivity" + cls + "----");
            Intent i = new Intent(context, cls);
            // CLEAR_TOP finishes the activities above an existing instance of cls in its task and
            // brings that instance forward; NEW_TASK allows starting from a context that is not an
            // Activity.
            i.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (spec.equals("")){
                  i.putExtra("orderid", orderNo);
            }else{

                  // ("" + cls) is Class.toString(), such as "class com.x.Foo", so contains checks
                  // against the qualified name.
                  if (("" + cls).contains("ActivityWalletDetails")) {
                        i.putExtra("orderid", orderNo);
                        i.putExtra("type2", 0);

                  }  else if (("" + cls).contains(UserWorkOrderActivity.class.getSimpleName())) {
                        // type2 is 2 when the push carries a non-empty "cancel_type" and 3
                        // otherwise.
                        String cancel_type = pushJson.optString("cancel_type");
                        if (cancel_type!=null&&!cancel_type.equals("") ) {

                              i.putExtra("type2", 2);

                        } else {

                              i.putExtra("type2", 3);

                        }
                        i.putExtra("orderid", orderNo);
                        i.putExtra("current_page_type", "task");
                        i.putExtra("orderid", orderNo);
                        i.putExtra("isFormOrderList", false);
                        i.putExtra("isUnFinish", false);

                  }  else if (("" + cls).contains(UserWorkOrderDetails.class.getSimpleName())) {
                        // position and orderStatus are both -1 whatever current_page holds.
                        if(pushJson.optString("current_page").equals("cancel")){
                              i.putExtra("orderid", orderNo);
                              i.putExtra("position", -1);
                              i.putExtra("orderStatus", -1);
                        }else{
                              i.putExtra("orderid", orderNo);
                              i.putExtra("position", -1);
                              i.putExtra("orderStatus", -1);
                        }
                  }else if (("" + cls).contains(UserWorkOrderActivity.class.getSimpleName())) {
                        i.putExtra("current_page_type", "task");
                        i.putExtra("orderid", orderNo);
                        i.putExtra("isFormOrderList", false);
                        i.putExtra("isUnFinish", false);
                  } else {
                        // Classes matching none of the names above still get the order number as
                        // "orderid".
                        i.putExtra("orderid", orderNo);
                  }
            }
            context.startActivity(i);
      }


}
