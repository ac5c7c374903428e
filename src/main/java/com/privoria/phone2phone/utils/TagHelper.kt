/*
 * Sends Firebase Analytics events that record which screen or popup the user is on and what
 * content they selected. setup must be called first to store the FirebaseAnalytics instance and a
 * weak reference to the activity. Until then, or once that activity has been garbage collected,
 * every logging call silently does nothing. Each Firebase call is posted to the activity's UI
 * thread. setCurrentScreen records the screen in actualScreen, which the one-argument
 * addingLogEvent reuses as the item id.
 */
package com.privoria.phone2phone.utils

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import java.lang.ref.WeakReference

object TagHelper {
   /**
    * Each constant carries the fixed string sent to Firebase as the item id or screen name, so
    * value, not the constant name, is what reaches analytics.
    */
   enum class ItemID(val value: String) {
      CGU("cgu"),
      PERMISSIONS_CATEGORIES("popin_permissions_categories"),
      POPIN_PERMISSIONS_NECESSAIRES("popin_permissions_necessaires"),
      POPIN_VERIFICATION_MAJ("popin_verification_maj"),
      INFO_APP("popin_info_app"),
      CHOIX_CIBLE_SOURCE("choix_cible_source"),
      MENU("menu"),
      SOURCE_ACCUEIL_CHOIX("source_accueil_choix"),
      SOURCE_QRCODE_AFFICHAGE("source_qrcode_affichage"),
      SOURCE_REPRISE_CONTEXTE("source_popin_reprise_contexte"),
      SOURCE_SELECTION_DONNEES_REPRISE("source_selection_donnees_reprise"),
      SOURCE_SELECTION_DONNEES("source_selection_donnees"),
      SOURCE_POPIN_SELECTION_DONNEES("source_popin_selection_donnees"),
      SOURCE_POPIN_STOCKAGE_INSUFFISANT("source_popin_stockage_insuffisant"),
      SOURCE_TRANSFERT_DEBUT("source_transfert_debut"),
      SOURCE_TRANSFERT_FIN("source_transfert_fin"),
      SOURCE_POPIN_TRANSFERT_FIN("source_popin_transfert_fin"),
      CIBLE_POPIN_CARTE_SIM_ABSENTE("cible_popin_carte_sim_absente"),
      CIBLE_POPIN_CARTE_SIM_ABSENTE_DEMANDE_CODE("cible_popin_carte_sim_absente_demande_code"),
      CIBLE_ACCUEIL_CHOIX("cible_accueil_choix"),
      CIBLE_POPIN_MAUVAIS_QRCODE("cible_popin_mauvais_qrcode"),
      CIBLE_QRCODE_SCANNE("cible_qrcode_scanne"),
      CIBLE_CONNEXION_KO_RETENTATIVE_WIFI("cible_connexion_ko_retentative_wifi"),
      CIBLE_CONNEXION_KO_RETENTATIVE_KO("cible_connexion_ko_retentative_ko"),
      CIBLE_CONNEXION_OK("cible_connexion_ok"),
      CIBLE_TRANSFERT_DEBUT("cible_transfert_debut"),
      CIBLE_POPIN_DOWNLOADLIST_INDECHIFFRABLE("cible_popin_download_list_indechiffrable"),
      CIBLE_PERMISSION_SMS_REQUISE("cible_popin_permission_sms_requise"),
      CIBLE_TRANSFERT_FIN("cible_transfert_fin"),
      CIBLE_POPIN_APPLICATION_SMS_DEFAULT("cible_popin_application_sms_default"),
      CIBLE_QUITTER_CONFIRMATION("cible_popin_quitter_confirmation"),
      POPIN_BATTERIE_FAIBLE("popin_batterie_faible"),
      POPIN_BATTERIE_TROP_FAIBLE("popin_batterie_trop_faible"),
      POPIN_VERSION_OBSOLETE("popin_version_obsolete"),
      POPIN_CONNEXION_INTERROMPUE("popin_connexion_interrompue"),
      POPIN_INFO_CRASH("popin_info_crash"),
      POPIN_INFO_CRASH_TELEPHONE_APPAIRE("popin_info_crash_telephone_appaire"),
      POPIN_ACTIVATION_WIFI_MANUELLE("popin_activation_wifi_manuelle"),
      POPIN_VERSION_OBSOLETE_TELEPHONE_APPAIRE("popin_version_obsolete_telephone_appaire"),
      POPIN_ANNULATION_TRANSFERT("popin_annulation_transfert"),
      SOURCE_CIBLE_RETOUR_ACCUEIL("source_cible_retour_accueil")
   }

   /**
    * Written only from the UI-thread runnable in setCurrentScreen, so it lags behind a call until
    * that runnable has run; while it is null the one-argument addingLogEvent does nothing.
    */
   var actualScreen: ItemID? = null

   // Instance de FirebaseAnalytics
   private var firebaseAnalytics: FirebaseAnalytics? = null

   // Référence faible à l'activité fournie à setup
   private var weakActivity: WeakReference<Activity?>? = null

   fun setup(activity: Activity) {
      firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
      // Held weakly so this singleton does not keep the activity alive after it is destroyed.
      weakActivity = WeakReference(activity)
   }

   fun addingLogEvent(itemID: ItemID, contentType: String) {
      LogUtils().d("Screen is " + itemID.value + ", contentType is " + contentType)
      // The debug log above is written even when no activity is available and the event itself is
      // dropped.
      weakActivity?.get()?.runOnUiThread {
         val bundle = Bundle()
         bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemID.value)
         bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
         firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
      }
   }

   fun addingLogEvent(contentType: String) {
      actualScreen?.let {
         addingLogEvent(it, contentType)
      }

   }

   fun setCurrentScreen(screenName: ItemID) {
      // Skips a repeat of the screen already recorded, but because actualScreen changes only after
      // the posted runnable runs, two quick calls with the same screen can both post.
      if (actualScreen == screenName) return
      LogUtils().d("Screen is " + screenName.value)
      weakActivity?.get()?.let { activity ->
         activity.runOnUiThread {
            firebaseAnalytics?.setCurrentScreen(activity, screenName.value, null)
            actualScreen = screenName
         }
      }
   }
}
