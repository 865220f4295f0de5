/*
 * Connects a Flutter app to a Bluetooth key SDK. Flutter calls the host methods here, and they
 * pass each request to the SDK singleton. The SDK answers later through the key and scan callback
 * objects, which send results back through the generated Flutter API. Handling of Flutter calls is
 * registered when the engine attaches and cleared when it detaches. Key replies reach Flutter only
 * after initBleLockSdk has given bleKeyCallBack to the SDK. Several callbacks first pass their
 * results through checkErrorResult, which turns negative codes into one shared error message to
 * Flutter.
 */
package com.talvezo.grainapp

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cytalio.bletools.BleManager
import com.talvezo.dlblekey.AppLock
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
 * mLockApi may be null; every call to Flutter goes through it with a safe call, so in that case
 * results are silently dropped.
 */
class AppLockPlugin(var mContext: Application, var mLockApi: AppLock.LockFlutterApi?) :
  FlutterPlugin, AppLock.LockHostApi {

  var count = 0

  init {
    // BleManager is set up with the application context when the object is built, so the Bluetooth
    // status and toggle methods can use it straight away.
    BleManager.getInstance().init(mContext)
  }

  /**
   * Maps MAC address to the first BleDevice seen for it during the current scan, so each key is
   * reported to Flutter only once per scan.
   */
  private var map = HashMap<String, BleDevice>()

  var bleKeyCallBack: BleKeyCallback = object : BleKeyCallback() {
    override fun onConnectToKey(result: Result<*>?) {
      //连接指定蓝牙钥匙结果回调
      //可以在result中判断连接是否成功：result.getCode();
      if (checkErrorResult(result)) return
      // Only reached when checkErrorResult passed (code >= 0), so -4118 and SECRETERR never match
      // here; every success is forwarded to Flutter as a connect result and the error branch below
      // is not reached from this path.
      if (result?.code != -4118 && result?.code != ErrorCode.SECRETERR) {
        // Posting with zero delay to the main Looper moves the Flutter call onto the main thread,
        // whatever thread the SDK calls back on.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
          {
            mLockApi?.onConnectToKeyResult {}
          },
          0
        )
        return
      }
      val errBean = AppLock.LockErrBean()
      errBean.code = result?.code?.toLong()
      errBean.msg = result?.msg
      mLockApi?.onErrorCallBack(errBean) {}
    }

    override fun onDisconnectFromKey(result: Result<*>?) {
      //成功断开连接
      val handler = Handler(Looper.getMainLooper())
      handler.postDelayed(
        {
          Log.e("blue", "onDisconnectFromKey>>>>>.断开蓝牙钥匙！！！！")

          mLockApi?.onDiscconectFromKeyResult {}
        },
        0
      )

    }

    override fun onSetDateTime(result: Result<*>?) {

      //设置钥匙时间回调

      val handler = Handler(Looper.getMainLooper())
      handler.postDelayed(
        {
          Log.e("blue", "onSetDateTime>>>>>.矫正时间！！！！")
          mLockApi?.onSetDateTimeCallBack {}
        },
        0
      )
    }

    override fun onReport(result: Result<RecordInfo>?) {

      Log.e("blue", "onReport   cmd===   " + Gson().toJson(result))
      if (checkErrorResult(result)) return
      //锁执行操作回调
      val handler = Handler(Looper.getMainLooper())
      // Handles only three commands and ignores the rest. A lock-id read reports lockid. Key
      // registration reports lockid when flag1 is 0, or else sends flag1 as a lock error. The
      // user-key command reports flag1 as an error if it is nonzero, or else sends a full report
      // bean.
      if (result?.obj?.cmd == Constant.READLOCKIDKEY_COMMAND) {
        handler.postDelayed({
          mLockApi?.let { it.setReadLockIdKeyResult(result?.obj?.lockid!!) {} }
        }, 0)
      } else if (result?.obj?.cmd == Constant.REGISTERKEY_COMMAND) {
        if (result?.obj?.flag1 == 0) {
          mLockApi?.let { it.setReadLockIdKeyResult(result?.obj?.lockid!!) {} }
        } else {
          mLockApi?.let {
            it.onHandleLockErrorCallBack(
              result?.obj?.flag1?.toLong()!!
            ) {}
          }
        }
      } else if (result?.obj?.cmd == Constant.USERKYE_COMMAND) {
        if (result?.obj?.flag1 != 0) {
          val errTemp = result?.obj!!.flag1.toLong()
          Log.e("blue ", "onReport   cmd===  10   " + errTemp)
          handler.postDelayed({
            mLockApi?.let { it.onHandleLockErrorCallBack(errTemp) {} }
          }, 0)

        } else {
          //这部分是把结果返回给flutter
          val rb = AppLock.DlReportBean()
          // The generated bean fields hold Long values, so the Int cmd and status are widened
          // before they are set.
          rb.cmd = result?.obj!!.cmd.toLong()
          rb.lockid = result?.obj!!.lockid
          // getDateTimeInstance uses the default locale and style, so the text Flutter receives in
          // time depends on the device's language settings.
          var format = DateFormat.getDateTimeInstance()
          rb.status = result?.obj!!.status.toLong()
          rb.time = format.format(result?.obj!!.time)
          handler.postDelayed(
            {
              mLockApi?.let { it.handleLockCallBack(rb) {} }
            },
            0
          )

        }

      }
    }

    override fun onSetUserKey(result: Result<*>?) {
      Log.e("blue", "onSetUserKey>>>>>.setUserKey  ！" + Gson().toJson(result))

      //设置用户密钥回调
      if (checkErrorResult(result)) return

      val handler = Handler(Looper.getMainLooper())
      handler.postDelayed(
        {


          mLockApi?.onSetUserKeyCallBack {}

        },
        0
      )
    }

    // Only logs. The lock id itself reaches Flutter through onReport with READLOCKIDKEY_COMMAND.
    override fun onSetReadLockIdKey(result: Result<*>?) {
      Log.e("blue", "onSetReadLockIdKey>>>>>." + result)
      //设置读取钥匙id回调

    }

    // A successful key registration, requested by setLockSecret, is reported to Flutter as
    // onLockSecretCallBack.
    override fun onSetRegisterKey(result: Result<*>?) {
      Log.e("blue", "onSetRegisterKey>>>>>." + result)
      if (checkErrorResult(result)) return
      mLockApi?.onLockSecretCallBack {}


    }

    override fun onSetKeySecret(result: Result<*>?) {
      //设置密钥回调
      if (checkErrorResult(result)) return
      mLockApi?.onSetKeySecretCallBack {}
    }

    override fun onSetOnline(result: Result<*>?) {
      //在线授权的回调
      val handler = Handler(Looper.getMainLooper())
      handler.postDelayed(
        {

          Log.e("blue", "onSetOnline>>>>>.在线授权！！！！")

          mLockApi?.onSetOnLineCallBack {}
        },
        0
      )
    }

    // These handlers are empty, so results of these SDK operations never reach Flutter.
    override fun onSetBlankKey(result: Result<*>?) {}
    override fun onClearBlocklistFlag(result: Result<*>?) {}
    override fun onSetBlockListKey(result: Result<*>?) {}
    override fun onSetFingers(result: Result<*>?) {}
    override fun onSetSwitchLockTime(result: Result<*>?) {}
    override fun onClearRecords(result: Result<*>?) {}
    override fun onReadKeyInfo(result: Result<KeyInfo>?) {}
    override fun onSetManagerKey(result: Result<*>?) {}
    override fun onSetEventsKey(result: Result<*>?) {}
    override fun onReadKeyRecords(result: Result<RecordBean>?) {}
    override fun onSetFingerprint(result: Result<*>?) {}
    override fun onDeleteFingerprint(result: Result<*>?) {}
  }
  var bleScanCallBack: BleScanCallback = object : BleScanCallback() {
    override fun onScanStarted(success: Boolean) {

      // The map is cleared when a scan starts, so keys found in an earlier scan are reported
      // again.
      map.clear()
      Log.e("blue", "onScanStarted  扫描开始")
      //扫描开始回调
    }

    override fun onScanning(result: BleDevice?) {
      Log.e("blue", "onScanning  扫描中")
      // Only the first sighting of a MAC is stored and sent as a DlBleDevice with its mac and
      // keyId; later sightings during the same scan are ignored.
      if (!map.containsKey(result?.mac)) {
        map.put(result?.mac!!, result!!)
        val device = AppLock.DlBleDevice.Builder().setMac(result.mac).setKeyId(result.keyId).build()
        mLockApi?.scanBleKeyResult(device) {}
      }

      //扫描结果回调
    }

    override fun onScanFinished(scanResultList: List<BleDevice>?) {

      Log.e("blue", "onScanFinished  扫描结束")
      // scanResultList is not used. Flutter has already received each device one at a time and
      // here gets only the finish signal.
      mLockApi?.onScanFinishCallBack {}
      //扫描结束回调
    }
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // Registers this object as the handler for Flutter's host calls on this engine's messenger.
    AppLock.LockHostApi.setup(flutterPluginBinding.binaryMessenger, this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Passing null removes the handler, so Flutter calls made after detach no longer reach this
    // object.
    AppLock.LockHostApi.setup(binding.binaryMessenger, null)
  }

  override fun getBlueToothStatus(result: AppLock.Result<kotlin.Boolean>) {
    var blueEnable = BleManager.getInstance().isBlueEnable()
    Log.e("AppLockPlugin", "得到的   蓝牙状态是: "+blueEnable)
    result.success(blueEnable)
  }

  /**
   * Switches the adapter to the opposite state. It returns the opposite of the state read before
   * the switch, not a new reading taken afterwards.
   */
  override fun changeBlueToothStatus(result: AppLock.Result<kotlin.Boolean>) {
    var blueEnable = BleManager.getInstance().isBlueEnable()
    if (blueEnable) {
      BleManager.getInstance().disableBluetooth()
    } else {
      BleManager.getInstance().enableBluetooth()
    }
    result.success(!blueEnable)
  }

  override fun initBleLockSdk() {
    BleKeySdk.getInstance().initSdk(mContext, bleKeyCallBack)
  }

  override fun scanBleKey() {
    // Stops any running scan first, so a repeated call starts scanning again from a stopped state.
    BleKeySdk.getInstance().stopScan();
    BleKeySdk.getInstance().startScan(10 * 1000, bleScanCallBack)
  }

  override fun connectBleKey(mac: String, secret: String) {
    // The outcome is delivered to bleKeyCallBack.onConnectToKey.
    BleKeySdk.getInstance().connectToKey(mac, secret, 0);
  }

  override fun disconnectBleKey() {
    //要断开蓝牙钥匙
    Log.e("blue", "开始执行断开蓝牙钥匙操作")
    BleKeySdk.getInstance().disconnectFromKey()
  }

  override fun readLockKeyInfo() {
    Log.e("blue", "readLockKeyInfo  开始执行读取lockid")
    BleKeySdk.getInstance().setReadLockIdKey();
  }

  override fun setOnLine() {
    BleKeySdk.getInstance().setOnline();
  }

  override fun setDateTime() {
    // Sends the phone's current date and time. Confirmation comes back through onSetDateTime.
    BleKeySdk.getInstance().setDateTime(Date());
  }

  override fun setKeySecret(oldSecret: String, newSecret: String) {
    BleKeySdk.getInstance().setKeySecret(SecretInfo(oldSecret, newSecret))
    Log.d("mydebug", "设置的要是密钥")
  }

  override fun setLockSecret(oldSecret: String, nowSecret: String) {
    //注册密钥
    val startTime = Calendar.getInstance() //设置开始日期为昨天
    val endTime = Calendar.getInstance() //设置结束日期为 （今天+10000）天
    startTime.add(Calendar.DAY_OF_MONTH, -1)
    // The window runs from this moment minus one day to this moment plus 10000 days, which is
    // about 27.4 years, measured from the same time of day.
    endTime.add(Calendar.DAY_OF_MONTH, 10000)
    val info = RegisterKeyInfo(SecretInfo(oldSecret, nowSecret))
    Log.d("mydebug", "设置的钥匙密钥")
    BleKeySdk.getInstance().setRegisterKey(startTime.getTime(), endTime.getTime(), info)
  }

  /**
   * Builds two date sections. The first is today 01:00:00 to tomorrow 23:59:59, with a daily
   * window of today 01:00:00 to 23:59:59. The second is today 08:10:00 to the day after tomorrow
   * 23:59:59, with a window of today 08:10:00 to tomorrow 23:59:59.
   */
  override fun setUserKey(lockId: String) {
    val dateList = ArrayList<DateSection>()
    val timeList = ArrayList<TimeSection>()
    val startTime = Calendar.getInstance()
    startTime[Calendar.HOUR_OF_DAY] = 1
    startTime[Calendar.MINUTE] = 0
    startTime[Calendar.SECOND] = 0
    val endTime = Calendar.getInstance()
    endTime[Calendar.HOUR_OF_DAY] = 23
    endTime[Calendar.MINUTE] = 59
    endTime[Calendar.SECOND] = 59
    // Calendar.time returns a new Date each time, so changing startTime and endTime later does not
    // alter sections already added.
    timeList.add(TimeSection(startTime.time, endTime.time))
    //用户密钥的有效日期段，每个DateSection带有自己的时间段
    endTime.add(Calendar.DAY_OF_MONTH, 1)
    dateList.add(DateSection(startTime.time, endTime.time, timeList))
    //-------------下面的是另一个DateSection-------------------
    val timeList2 = ArrayList<TimeSection>()
    startTime[Calendar.HOUR_OF_DAY] = 8
    startTime[Calendar.MINUTE] = 10
    startTime[Calendar.SECOND] = 0
    endTime[Calendar.HOUR_OF_DAY] = 23
    endTime[Calendar.MINUTE] = 59
    endTime[Calendar.SECOND] = 59
    timeList2.add(TimeSection(startTime.time, endTime.time))
    endTime.add(Calendar.DAY_OF_MONTH, 1)
    dateList.add(DateSection(startTime.time, endTime.time, timeList2))

//-------------锁id------------------------------------
    val lockList = ArrayList<LockInfo4>()
    lockList.add(LockInfo4(lockId, 1))

    count++

    val info = UserKeyInfo4(dateList, lockList)
    Log.d("mydebug", Gson().toJson(info))
    // The SDK reply arrives in onSetUserKey. A lock report for USERKYE_COMMAND is handled in
    // onReport.
    BleKeySdk.getInstance().setUserKey4(info, true)

  }

  /**
   * Returns true to tell the caller to stop. On a null result it stops without telling Flutter. On
   * a negative code, for example -4118, it first sends a LockErrBean with that code and msg. Any
   * code of zero or above returns false.
   */
  private fun checkErrorResult(result: Result<*>?): Boolean {
    Log.e("blue", "checkErrorResult>>>>>." + Gson().toJson(result))
    if (result == null) return true
    if (result.code < 0) {
      var errBean = AppLock.LockErrBean()
      errBean.code = result.code.toLong()
      errBean.msg = result.msg
      mLockApi?.onErrorCallBack(errBean) {}
      return true
    }
    return false
  }
}
