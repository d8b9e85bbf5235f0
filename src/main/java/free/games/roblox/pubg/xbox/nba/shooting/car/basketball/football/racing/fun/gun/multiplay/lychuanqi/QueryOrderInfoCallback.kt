/*
 * Processes the server's status list for pending orders and keeps the pending-order store in step
 * with it. The store is a map of order id to amount, shared through a Ref.ObjectRef so removals
 * here change the caller's map. Each order with state "1" is reported to Firebase Analytics as a
 * purchase, and the first ever gets one extra FirstPurchase event guarded by a "firstPurchase"
 * preference. Paid orders and orders older than 180 by the time value are dropped. The remaining
 * map is then saved back through saveOrderWithInfo as an "id_amount|id_amount" string.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.content.Context
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent

import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Response

/**
 * time is in the same unit as each order's orderCreateTime, and the age check below subtracts one
 * from the other.
 */
class QueryOrderInfoCallback(private val activity:MainActivity,private val infoListIII:Ref.ObjectRef<MutableMap<String?, String?>>,private val time:Long):AbstractCallback() {
    override fun succeed(call: Call?, response: Response) {
        var info = response.body!!.string()
        activity.runOnUiThread(object :Runnable{
            override fun run() {
                // When the body fails to parse, the runnable just returns, so the stored orders
                // stay unchanged.
                var infoMap = (activity.jsonToMap(info) ?: return) as Map<String,Any>
                if (infoMap["state"]!="0"){
                    val it :List<Map<String,String?>> =infoMap["message"] as List<Map<String,String?>>
                    var hasPriceRu=false
                    // The flag is read once, before the loop: 0 means no first purchase has been
                    // reported yet.
                    var pattern=activity.getSharedPreferences("data",Context.MODE_PRIVATE).getInt("firstPurchase",0)
                    for (i in it ){
                        Log.e("queryOrderInfo",i["id"]+"----"+i["state"]+"----"+i["orderCreateTime"])
                        if ( i["state"]=="1"){
                            // hasPriceRu limits FirstPurchase to one event per reply even when
                            // several orders are paid, and the saved flag of 1 stops it in later
                            // replies.
                            if (pattern==0&&!hasPriceRu){
                                activity.firebaseAnalytics.logEvent("FirstPurchase") {
                                    param(FirebaseAnalytics.Param.CURRENCY, "CNY")
                                    param(FirebaseAnalytics.Param.VALUE, infoListIII.element[i["id"]]!!.toDouble())
                                }
                                val shared=activity.getSharedPreferences("data",Context.MODE_PRIVATE)
                                val editor = shared.edit()
                                editor.putInt("firstPurchase",1)
                                editor.apply()
                                Log.e("TAG","上报成功")
                                hasPriceRu=true
                            }
                            activity.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE) {
                                param(FirebaseAnalytics.Param.CURRENCY, "CNY")
                                param(FirebaseAnalytics.Param.VALUE, infoListIII.element[i["id"]]!!.toDouble())
                            }
                            // Removing the paid order means it will not be reported again on the
                            // next query.
                            infoListIII.element.remove(i["id"])

                        }
                        // Orders are dropped by age whatever their state, e.g. time 1000 and
                        // orderCreateTime 800 give 200 > 180; orderCreateTime must be present.
                        if ((time-i["orderCreateTime"]!!.toLong())>180){
                            infoListIII.element.remove(i["id"])
                        }
                    }
                    // Rebuilds what is left, e.g. {"A":"30","B":"6"} gives "A_30|B_6|" and then
                    // "A_30|B_6" once the trailing bar is trimmed.
                    var sbb=""
                    for ( ii in infoListIII.element.keys ){
                        sbb+=ii+"_"+infoListIII.element[ii]+"|"
                    }
                    Log.e("queryOrderInfo1111",sbb)
                    // An empty map is saved as "", so no pending orders remain stored.
                    if (sbb==""){
                        activity.saveOrderWithInfo("",false)
                    }else{
                        sbb=sbb.substring(0,sbb.length-1)
                        activity.saveOrderWithInfo(sbb,false)
                    }
                }
            }

        })
    }

    /**
     * Failures are ignored and the pending orders are kept for a later query.
     */
    override fun failed(call: Call?, e: Exception?) {

    }
}
