/*
 * Holds the display state of a transfer screen as LiveData that a view observes: which panels
 * show, the bubble and device texts, and the values of two progress bars. Each setter writes its
 * backing MutableLiveData through value, which LiveData allows only on the main thread, and
 * observers then redraw. Callers drive the screen by pairing display and hide calls, and
 * hideAllElements puts most panels back to hidden between steps.
 */
package com.privoria.phone2phone.viewmodel

import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TransferTransactionViewModel : ViewModel(){
    /**
     * Starting state before any call: empty texts, black device text, every panel and button
     * hidden, both bar values at 0 and the estimate bar's maximum at 100.
     */
    private val _bubbleText = MutableLiveData<String>("")
    private val _deviceText = MutableLiveData<String>("")
    private val _deviceTextColor = MutableLiveData<Int>(Color.BLACK)
    private val _qrCodeVisibility = MutableLiveData<Boolean>(false)
    private val _dataTableVisibility = MutableLiveData<Boolean>(false)
    private val _transferProgressVisibility = MutableLiveData<Boolean>(false)
    private val _estimateTimeVisibility = MutableLiveData<Boolean>(false)
    private val _footerVisibility = MutableLiveData<Boolean>(false)
    private val _footerQuitVisibility = MutableLiveData<Boolean>(false)
    private val _footerValidateVisibility = MutableLiveData<Boolean>(false)
    private val _footerValidateEnable = MutableLiveData<Boolean>(false)
    private val _footerRetryVisibility = MutableLiveData<Boolean>(false)
    private val _progressBarValue = MutableLiveData<Int>(0)
    private val _progressText = MutableLiveData<String>("")
    private val _progressBarTextValue = MutableLiveData<String>("")
    private val _estimatedTimeProgressBarValue = MutableLiveData<Int>(0)
    private val _estimatedTimeProgressBarMaxValue = MutableLiveData<Int>(100)
    private val _estiamtedTimeStringValue = MutableLiveData<String>("")


    /**
     * Typed as LiveData so that observers read these values but cannot set them through these
     * properties.
     */
    var bubbleText : LiveData<String> = _bubbleText
    var deviceText : LiveData<String> = _deviceText
    var deviceTextColor : LiveData<Int> = _deviceTextColor
    var qrCodeVisibility : LiveData<Boolean> = _qrCodeVisibility
    var dataTableVisibility : LiveData<Boolean> = _dataTableVisibility
    var transferProgressVisibility : LiveData<Boolean> = _transferProgressVisibility
    var estimateTimeVisibility : LiveData<Boolean> = _estimateTimeVisibility
    var footerVisibility : LiveData<Boolean> = _footerVisibility
    var footerQuitVisibility : LiveData<Boolean> = _footerQuitVisibility
    var footerValidateVisibility : LiveData<Boolean> = _footerValidateVisibility
    var footerValidateEnable : LiveData<Boolean> = _footerValidateEnable
    var footerRetryVisibility : LiveData<Boolean> = _footerRetryVisibility
    var progrssBarValue : LiveData<Int> = _progressBarValue
    var progressText : LiveData<String> = _progressText
    var progressBarTextValue : LiveData<String> = _progressBarTextValue
    var estimatedTimeProgressBarValue : LiveData<Int> = _estimatedTimeProgressBarValue
    var estimatedTimeProgressBarMaxValue : LiveData<Int> = _estimatedTimeProgressBarMaxValue
    var estiamtedTimeStringValue : LiveData<String> = _estiamtedTimeStringValue




    /**
     * Picks which extra button displayFooter turns on; hideFooter turns both off again.
     */
    enum class FooterButtonType{
        VALIDATE,
        RETRY
    }

    fun displayQuitFooter(){
        _footerQuitVisibility.value = true
    }

    fun hideQuitFooter(){
        _footerQuitVisibility.value = false
    }

    /**
     * A null type shows the footer with no button turned on. Neither branch hides the other
     * button, so calling with VALIDATE and then RETRY leaves both visible until hideFooter runs.
     */
    fun displayFooter(buttonType: FooterButtonType?) {
        _footerVisibility.value = true
        buttonType?.let {
            when (it) {
                FooterButtonType.VALIDATE -> {
                    _footerValidateVisibility.value = true
                }
                FooterButtonType.RETRY -> {
                    _footerRetryVisibility.value = true
                }
            }
        }
    }

    fun hideFooter(){
        _footerVisibility.value = false
        _footerValidateVisibility.value = false
        _footerRetryVisibility.value = false
    }


    /**
     * Sets only the bar's maximum; its current value comes from changeEstimatedTime, which does
     * not clamp it to this maximum.
     */
    fun displayEstimateTime(maxvalue: Int){
        _estimateTimeVisibility.value = true
        _estimatedTimeProgressBarMaxValue.value = maxvalue
    }

    fun hideEstimateTime(){
        _estimateTimeVisibility.value = false
    }

    fun displayProgressBar(){
        _transferProgressVisibility.value = true
    }

    fun hideProgressBar(){
        _transferProgressVisibility.value = false
    }

    fun displayCategories(){
        _dataTableVisibility.value = true
    }

    fun hideCategories(){
        _dataTableVisibility.value = false
    }

    fun hideQrCode(){
        _qrCodeVisibility.value = false
    }

    fun displayQrCode(){
        _qrCodeVisibility.value = true
    }

    /**
     * Changes only the enabled state; hideFooter and hideAllElements leave it as it was, so a
     * validate button shown again keeps its last enabled state.
     */
    fun enableValidateButton(isEnable :Boolean){
        _footerValidateEnable.value = isEnable
    }

    /**
     * Hides every panel and footer button and clears the progress text, but leaves the bubble and
     * device texts, the text colour, both bar values and the validate enable flag unchanged.
     */
    fun hideAllElements(){
        hideQrCode()
        hideCategories()
        hideEstimateTime()
        hideFooter()
        hideProgressBar()
        changeProgressText("")
        hideQuitFooter()
    }

    fun setBubbleText(text: String){
        _bubbleText.value = text
    }

    fun setDeviceText(text: String){
        _deviceText.value = text
    }

    fun setDeviceTextColor(color:Int){
        _deviceTextColor.value = color
    }

    /**
     * Also shows the progress bar, so callers need not call displayProgressBar first. For example,
     * 42 sets the bar to 42 and its label to "42 %"; the value is not clamped.
     */
    fun changeProgressvalue(progression : Int){
        displayProgressBar()
        _progressBarValue.value = progression
        _progressBarTextValue.value = "$progression %"
    }

    fun changeProgressText(text: String){
        _progressText.value = text
    }

    /**
     * time moves the bar against the maximum set in displayEstimateTime; the readable string is
     * stored as given, with no check that it matches time.
     */
    fun changeEstimatedTime(time: Int, timeManReadable: String){
        _estimatedTimeProgressBarValue.value = time
        _estiamtedTimeStringValue.value = timeManReadable
    }
}
