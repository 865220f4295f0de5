/*
 * Bridges a Flutter app to a BLE key SDK. Calls from Dart arrive through AppLock.LockHostApi and
 * are forwarded to BleManager or BleKeySdk, and the SDK's answers come back later through
 * bleKeyCallBack and bleScanCallBack, which turn them into AppLock.LockFlutterApi calls.
 * bleKeyCallBack is handed to the SDK only in initBleLockSdk, so key results reach Dart only after
 * that call. Most key callbacks first go through checkErrorResult, which reports negative codes to
 * onErrorCallBack and stops further handling. Many callbacks are posted to the main looper before
 * calling into Dart, and scan sightings are de-duplicated by MAC in a map shared by the scan
 * callbacks.
 */
package com.talvezo.dlblekey

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.cytalio.bletools.BleManager
import com.google.gson.Gson
import com.cytalio.blekey.BleKeySdk
import com.cytalio.blekey.bean.Constant
import com.cytalio.blekey.bean.DateSection
import com.cytalio.blekey.bean.ErrorCode
import com.cytalio.blekey.bean.KeyInfo
import com.cytalio.blekey.bean.LockInfo4
import com.cytalio.blekey.bean.RecordBean
import com.cytalio.blekey.bean.RecordInfo
import com.cytalio.blekey.bean.RegisterKeyInfo
import com.cytalio.blekey.bean.Result
import com.cytalio.blekey.bean.SecretInfo
import com.cytalio.blekey.bean.TimeSection
import com.cytalio.blekey.bean.UserKeyInfo4
import com.cytalio.blekey.callback.BleKeyCallback
import com.cytalio.bletools.callback.BleScanCallback
import com.cytalio.bletools.data.BleDevice

import io.flutter.embedding.engine.plugins.FlutterPlugin

import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * mLockApi may be null, and every outgoing call to Dart is guarded, so with a null API the SDK
 * still runs but nothing is reported.
 */
class AppLockPlugin(mContext: Application, mLockApi: AppLock.LockFlutterApi?) : FlutterPlugin, AppLock.LockHostApi {

    private val mContext: Application
    val mLockApi: AppLock.LockFlutterApi?

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Makes this instance the receiver of host API calls on the engine's messenger; setting
        // null on detach stops Dart calls from reaching it.
        AppLock.LockHostApi.setup(flutterPluginBinding.binaryMessenger, this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        AppLock.LockHostApi.setup(binding.binaryMessenger, null)
    }

    /// 得到手机 蓝牙状态
    override fun getBlueToothStatus(result: AppLock.Result<Boolean?>?) {
        // Reads the adapter state synchronously, so the reply to Dart is sent before this method
        // returns.
        val blueEnable: Boolean = BleManager.getInstance().isBlueEnable()
        Log.e("AppLockPlugin", "得到的   蓝牙状态是: $blueEnable")
        result?.success(blueEnable)
    }

    /// 改变 蓝牙状态
    override fun changeBlueToothStatus(result: AppLock.Result<Boolean?>?) {
        // The method toggles the adapter and reports the state it asked for, since the toggle takes
        // effect later.
        val blueEnable: Boolean = BleManager.getInstance().isBlueEnable()
        if (blueEnable) {
            BleManager.getInstance().disableBluetooth()
        } else {
            BleManager.getInstance().enableBluetooth()
        }
        result?.success(!blueEnable)
    }


    override fun initBleLockSdk() {
        // Hands the SDK the callback object that receives every key result handled below, so this
        // must run before connecting, reading or writing keys.
        BleKeySdk.getInstance().initSdk(mContext, bleKeyCallBack)
    }

    override fun scanBleKey() {
        BleKeySdk.getInstance().stopScan() // 设置 开启扫描任务 前先打开一下关闭扫描任务
        // 10000 is passed to the SDK as the scan length; sightings go to bleScanCallBack, whose
        // onScanStarted clears the de-duplication map.
        BleKeySdk.getInstance().startScan(10000, bleScanCallBack)
    }

    override fun connectBleKey(mac: String?, secret: String?) {
        // The third argument, 0, is passed unchanged; success or failure comes back later in
        // onConnectToKey.
        BleKeySdk.getInstance().connectToKey(mac, secret, 0)
    }

    override fun disconnectBleKey() {
        Log.e("blue", "插件disconnectBleKey 开始执行断开蓝牙钥匙操作")
        BleKeySdk.getInstance().disconnectFromKey()
    }

    override fun readLockKeyInfo() {
        Log.e("blue", "插件 readLockKeyInfo  开始执行读取lockid")
        // The lock id does not come back through onSetReadLockIdKey, which only logs; it arrives
        // in onReport under READLOCKIDKEY_COMMAND.
        BleKeySdk.getInstance().setReadLockIdKey()
    }

    override fun setOnLine() {
        BleKeySdk.getInstance().setOnline()
    }

    override fun setDateTime() {
        // Sends the phone's current time; completion is reported from onSetDateTime.
        BleKeySdk.getInstance().setDateTime(Date())
    }

    override fun setKeySecret(oldKey: String?, newKey: String?) {
        // The outcome comes back in onSetKeySecret, which tells Dart only when checkErrorResult
        // finds no negative code.
        BleKeySdk.getInstance().setKeySecret(SecretInfo(oldKey, newKey))
        Log.d("mydebug", "插件 设置的要是密钥")
    }

    override fun setLockSecret(oldKey: String?, newKey: String?) {
        // Validity window runs from one year before now to five years after it, so a call made in
        // year Y covers the same moment of Y-1 through Y+5.
        val start: Calendar = Calendar.getInstance()
        val end: Calendar = Calendar.getInstance()

        start.add(Calendar.YEAR, -1)
        end.add(Calendar.YEAR, 5)

        val info = RegisterKeyInfo(SecretInfo(oldKey, newKey))

        Log.d("mydebug", "插件 设置的钥匙密钥")

        // The outcome comes back in onSetRegisterKey, and the lock's answer also comes in onReport
        // under REGISTERKEY_COMMAND.
        BleKeySdk.getInstance()
            .setRegisterKey(start.time, end.time, info)
    }

    override fun setUserKey(lockId: String?) {
        // Builds two date sections from two mutated calendars; each Calendar.getTime call yields a
        // new Date, so later set or add calls do not change sections already added.
        val dateSections: MutableList<DateSection> = ArrayList()

        var timeSections: MutableList<TimeSection> = ArrayList()
        val start: Calendar = Calendar.getInstance()
        start.set(Calendar.HOUR_OF_DAY, 1)
        start.set(Calendar.MINUTE, 0)
        start.set(Calendar.SECOND, 0)

        val end: Calendar = Calendar.getInstance()
        end.set(Calendar.HOUR_OF_DAY, 23)
        end.set(Calendar.MINUTE, 59)
        end.set(Calendar.SECOND, 59)
        // First time section is today 01:00:00 to today 23:59:59; after end moves one day, the
        // first date section spans today 01:00:00 to tomorrow 23:59:59.
        timeSections.add(TimeSection(start.time, end.time))


        end.add(Calendar.DAY_OF_MONTH, 1)
        dateSections.add(DateSection(start.time, end.time, timeSections))



        // A new list is needed because the first DateSection still holds the old one; adding to it
        // would change both sections.
        timeSections = ArrayList()
        start.set(Calendar.HOUR_OF_DAY, 8)
        start.set(Calendar.MINUTE, 10)
        start.set(Calendar.SECOND, 0)

        end.set(Calendar.HOUR_OF_DAY, 23)
        end.set(Calendar.MINUTE, 59)
        end.set(Calendar.SECOND, 59)
        // start stays on today but end is already tomorrow, so this time section is today 08:10:00
        // to tomorrow 23:59:59, and the date section added next ends the day after tomorrow at
        // 23:59:59.
        timeSections.add(TimeSection(start.time, end.time))
        end.add(Calendar.DAY_OF_MONTH, 1)


        dateSections.add(DateSection(start.time, end.time, timeSections))
        val lockInfos: MutableList<LockInfo4> = ArrayList()
        // The requested lock gets index 1.
        lockInfos.add(LockInfo4(lockId, 1))
        val info = UserKeyInfo4(dateSections, lockInfos)

        Log.d("mydebug", Gson().toJson(info))
        // The second argument, true, is passed unchanged; the result is reported in onSetUserKey
        // and in onReport under USERKYE_COMMAND.
        BleKeySdk.getInstance().setUserKey4(info, true)
    }

    init {
        // Kotlin runs this block and the property initializers below in source order, so
        // bleKeyCallBack, map and bleScanCallBack do not exist yet here and must not be used.
        BleManager.getInstance().init(mContext)

        this.mContext = mContext
        this.mLockApi = mLockApi
    }

    /**
     * Handlers that post with a zero delay reach Dart on the main thread; onSetRegisterKey,
     * onSetKeySecret and the REGISTERKEY branch of onReport call Dart directly on whatever thread
     * the SDK calls them from.
     */
    private val bleKeyCallBack: BleKeyCallback = (object : BleKeyCallback() {
        // 连接到 蓝牙钥匙
        override fun onConnectToKey(result: Result<Any?>?) {
            if (result == null) return

            if (checkErrorResult(result)) return

            if (result.code == -4118 || result.code == ErrorCode.SECRETERR) {
                val lockErrBean = AppLock.LockErrBean()
                lockErrBean.code = result.code.toLong()
                lockErrBean.msg = result.msg
                mLockApi?.onErrorCallBack(lockErrBean) { }
            } else {
                // Success is passed to Dart on the main looper with no delay and carries no data
                // from the result.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    {
                        if (mLockApi != null) {
                            mLockApi.onConnectToKeyResult {

                            }
                        }
                    }, 0
                )
            }
        }


        // 断开 蓝牙钥匙
        override fun onDisconnectFromKey(result: Result<Any?>?) {
            // Disconnect is reported whatever the result holds, including null, with no error
            // check.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(
                {
                    Log.e("blue", "插件 onDisconnectFromKey>>>>>.断开蓝牙钥匙！！！！")
                    if (mLockApi != null) {
                        mLockApi.onDiscconectFromKeyResult { }
                    }
                },
                0
            )
        }

        // 矫正时间为成功时间
        override fun onSetDateTime(result: Result<Any?>?) {
            // Like disconnect, this is reported to Dart without looking at the result code.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({

                Log.e("blue", "插件 onSetDateTime>>>>>.矫正时间！！！！")
                mLockApi?.onSetDateTimeCallBack { }

            }, 0
            )
        }

        // result.obj is taken as a RecordInfo without a check, so a report carrying any other type
        // throws here.
        override fun onReport(result: Result<RecordInfo>?) {
            Log.e("blue", "插件 onReport   cmd===   " + Gson().toJson(result))

            // Reports are dropped when there is no Flutter side, before any error is passed on.
            if (result == null || mLockApi == null) return

            Log.e("blue", "checkErrorResult   " + checkErrorResult(result))
            if (checkErrorResult(result)) return

            val handler = Handler(Looper.getMainLooper())

            val recordInfo = result.obj
            // Only three commands are forwarded; any other command in a report is ignored.
            when (recordInfo.cmd) {
                Constant.READLOCKIDKEY_COMMAND -> {

                    Log.e("blue", "开始执行 cmd--19     ")
                    handler.postDelayed({
                        mLockApi.setReadLockIdKeyResult(recordInfo.lockid) { }
                    }, 0
                    )
                }

                Constant.REGISTERKEY_COMMAND -> {
                    // flag1 of 0 sends the lock id to Dart; any other value is passed on as the
                    // error code, with no main-looper post.
                    if (recordInfo.flag1 == 0) {
                        mLockApi.setReadLockIdKeyResult(recordInfo.lockid) { }
                    } else {
                        mLockApi.onHandleLockErrorCallBack(recordInfo.flag1.toLong()) {

                        }
                    }

                }
                Constant.USERKYE_COMMAND -> {
                    // A nonzero flag1 becomes the error code; with zero, the record is copied into
                    // a DlReportBean.
                    if (recordInfo.flag1 != 0) {
                        handler.postDelayed(
                            {
                                mLockApi.onHandleLockErrorCallBack(recordInfo.flag1.toLong()) {

                                }
                            }, 0
                        )
                    } else {
                        val dlReportBean = AppLock.DlReportBean()
                        dlReportBean.cmd = recordInfo.cmd.toLong()
                        dlReportBean.lockid = recordInfo.lockid
                        // The record time is formatted with the default locale's date-time style,
                        // so the string Dart receives depends on device settings.
                        val dateTimeInstance = DateFormat.getDateTimeInstance()
                        dlReportBean.status = recordInfo.status.toLong()
                        dlReportBean.time = dateTimeInstance.format(recordInfo.time)
                        handler.postDelayed(
                            {
                                mLockApi.handleLockCallBack(dlReportBean) { }
                            }, 0
                        )
                    }
                }

            }

        }


        override fun onSetUserKey(result: Result<Any?>?) {

            Log.e("blue", "插件 onSetUserKey>>>>>.setUserKey  ！" + Gson().toJson(result))

            // A null result also stops here, because checkErrorResult returns true for null.
            if (checkErrorResult(result)) return
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({

                mLockApi?.onSetUserKeyCallBack { }

            }, 0
            )
        }

        // These SDK results are received but not passed on to Dart.
        override fun onSetBlockListKey(result: Result<Any?>?) {

        }

        override fun onSetBlankKey(result: Result<Any?>?) {

        }

        override fun onSetFingers(result: Result<Any?>?) {

        }

        override fun onSetReadLockIdKey(result: Result<Any?>?) {
            Log.e("blue", "onSetReadLockIdKey>>>>>.$result")
        }

        override fun onSetRegisterKey(result: Result<Any?>?) {
            Log.e("blue", "onSetRegisterKey>>>>>.$result")
            // Reported straight from the SDK callback thread, unlike most other callbacks.
            if (checkErrorResult(result)) return
            mLockApi?.onLockSecretCallBack { }
        }

        override fun onSetKeySecret(result: Result<Any?>?) {
            if (checkErrorResult(result)) return
            mLockApi?.onSetKeySecretCallBack { }
        }

        override fun onSetOnline(result: Result<Any?>?) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({

                Log.e("blue", "onSetOnline>>>>>.在线授权！！！！")
                mLockApi?.onSetOnLineCallBack {

                }
            }, 0
            )

        }

        override fun onClearBlocklistFlag(result: Result<Any?>?) {

        }

        override fun onClearRecords(result: Result<Any?>?) {

        }

        override fun onDeleteFingerprint(result: Result<Any?>?) {

        }

        override fun onReadKeyInfo(result: Result<KeyInfo>?) {

        }

        override fun onReadKeyRecords(result: Result<RecordBean>?) {

        }

        override fun onSetEventsKey(result: Result<Any?>?) {

        }

        override fun onSetFingerprint(result: Result<Any?>?) {

        }

        override fun onSetManagerKey(result: Result<Any?>?) {

        }

        override fun onSetSwitchLockTime(result: Result<Any?>?) {

        }
    })

    private var count = 0
    /**
     * Maps MAC to device for the current scan; it is shared by onScanStarted and onScanning.
     */
    private var map: HashMap<String?, BleDevice?> = HashMap()

    private val bleScanCallBack: BleScanCallback = object : BleScanCallback() {
        override fun onScanStarted(success: Boolean) {
            // Clearing on each start means a key seen in an earlier scan is reported to Dart
            // again.
            map.clear()
            Log.e("blue", "插件111 onScanStarted  扫描开始")
        }

        override fun onScanning(result: BleDevice?) {
            Log.e("blue", "插件111 onScanning  扫描中")

            val mac: String? = result?.getMac()
            // Only the first sighting of each MAC in a scan is sent to Dart; repeat advertisements
            // are dropped.
            if (!map.containsKey(mac)) {
                map[mac] = result

                val dlBleDevice = AppLock.DlBleDevice.Builder().setMac(result!!.getMac()).setKeyId(result.keyId)
                    .build()

                if (mLockApi != null) {
                    mLockApi.scanBleKeyResult(dlBleDevice) {}
                }
            }
        }

        override fun onScanFinished(scanResultList: List<BleDevice>?) {
            Log.e("blue", "插件  onScanFinished  扫描结束")
            // The SDK's final list is not used; Dart gets only the end signal, having already
            // received each device from onScanning.
            mLockApi?.onScanFinishCallBack() {}
        }
    }



    /**
     * Returns true when the caller should stop. Null gives true without telling Dart; a negative
     * code, for example -1, is sent to onErrorCallBack as a LockErrBean and gives true; zero or a
     * positive code gives false.
     */
    private fun checkErrorResult(result: Result<*>?): Boolean {
        Log.e("blue", "插件 checkErrorResult>>>>>.${Gson().toJson(result)}")

        if (result == null) return true
        if (result.code < 0) {
            val errBean = AppLock.LockErrBean()
            errBean.code = result.code.toLong()
            errBean.msg = result.msg
            mLockApi?.onErrorCallBack(errBean) { }
            return true
        }
        return false
    }

}
