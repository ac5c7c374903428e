/*
 * Declares the callbacks the view model uses to drive the screen. These cover showing and hiding
 * dialogs, the quit footer, the data table, the progress bar and progress text, the bubble text
 * and the QR code view. They also cover returning to the main menu and forwarding event-manager
 * actions.
 */
package com.privoria.phone2phone.viewmodel

import com.privoria.phone2phone.customelements.views.CategoriesTable
import com.privoria.phone2phone.flavorclasses.EventsManagerParent
import com.privoria.phone2phone.model.enums.BubbleTextTypes
import com.privoria.phone2phone.model.enums.DialogTypes
import com.privoria.phone2phone.model.transactions.TransferTransaction

// Actions contract needed by IHM View
interface IHMActions {
    fun hideAllElements()
    fun hideDialog()

    //Fct for event Manager and transaction
    fun doEventManagerAction(action: EventsManagerParent.EventManagerActions)
    fun displayDialog(dialogType: DialogTypes)
    /**
     * Generic overload that passes extra values of one type T to the dialog.
     */
    fun <T> displayDialog(dialogType: DialogTypes, vararg args: T)
    fun displayQuitFooter()
    fun displayDataTable(type: CategoriesTable.CategoriesTableType, transaction: TransferTransaction)
    fun changeProgressBarValue(progress: Int)
    fun onBubbleTextChange(type: BubbleTextTypes)
    fun displayProgressText(text : String)
    fun hideProgressText()
    fun backToMainMenu()
    fun displayQRCodeView()
    fun hideQRCodeView()
}
