/*
 * Backs up one category at a time on behalf of the manager. performOperationForCategories picks a
 * destination path under the configured root from the category type, makes sure the parent folder
 * of that path exists, and then gives the category the path together with the pause flag, lock and
 * resume condition so it can write its data. When auto delivery is on and the type is one that
 * sets a delivery agent, the finished category is then handed to that agent. Creating a category
 * and estimating its size are left to static Category methods.
 */
package com.privoria.sdk.backuprestore;

import android.content.Context;
import android.net.Uri;

import com.privoria.sdk.backuprestore.configuration.Configuration;
import com.privoria.sdk.backuprestore.exception.OperationFailureException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.CalendarUtils;
import com.privoria.sdk.backuprestore.utils.InstallAppUtils;
import com.privoria.sdk.backuprestore.utils.LogCategory;
import com.privoria.sdk.backuprestore.utils.Logger;

import java.io.File;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

public class BackupOperator extends Operator {

    /**
     * String of class name
     */
    private static final String className = BackupOperator.class.getName();

    /**
     * Destination folder name of Contacts
     */
    public static final String CONTACT_DESTINATION = InstallAppUtils.decode("") + File.separator + CalendarUtils.decode("");

    /**
     * Destination folder name of Sms
     */
    public static final String SMS_DESTINATION = "sms" + File.separator + InstallAppUtils.decode("");

    /**
     * Destination folder name of Mms
     */
    public static final String MMS_DESTINATION = "mms" + File.separator;

    /**
     * Destination folder name of Images
     */
    public static final String IMAGES_DESTINATION = CalendarUtils.decode("") + File.separator;

    /**
     * Destination folder name of Videos
     */
    public static final String VIDEOS_DESTINATION = InstallAppUtils.decode("") + File.separator;

    /**
     * Destination folder name of Music
     */
    public static final String MUSICS_DESTINATION = CalendarUtils.decode("") + File.separator;

    /**
     * Destination folder name of Photo
     */
    public static final String PHOTOS_DESTINATION = InstallAppUtils.decode("") + File.separator;

    /**
     * Destination folder name of CallLog
     */
    public static final String CALL_LOGS_DESTINATION = CalendarUtils.decode("") + File.separator + InstallAppUtils.decode("");

    /**
     * Destination folder name of Calendars
     */
    public static final String CALENDARS_DESTINATION = CalendarUtils.decode("") + File.separator + InstallAppUtils.decode("");

    /**
     * Destination folder name of Wallpaper
     */
    public static final String WALLPAPER_DESTINATION = CalendarUtils.decode("") + File.separator + InstallAppUtils.decode("");

    /**
     * Destination folder name of Ringtone
     */
    public static final String RINGTONE_DESTINATION = CalendarUtils.decode("") + File.separator + InstallAppUtils.decode("");

    /**
     * Destination folder name of Applications
     */
    public static final String APPLICATIONS_DESTINATION = CalendarUtils.decode("") + File.separator + InstallAppUtils.decode("");

    /**
     * Context
     */
    private final Context context;

    /**
     * Constructor
     *
     * @param context : context
     */
    private BackupOperator(Context context) {
        // Context kept to create categories and to pass into each category operation.
        this.context = context;
    }

    /**
     * Forwarding to BackupOperator instance
     *
     * @param context : context
     * @return BackupOperator instance
     */
    static BackupOperator create(Context context) {
        // Package-private, so only code in this package, such as BackupManager, can create an
        // operator.
        return new BackupOperator(context);
    }

    /**
     * Method load a category data of all a category and store it in a destination backup file
     *
     * @param category:                 category
     * @param configuration,            :configuration
     * @param eventListener,            :listener
     * @param paused,                   : flag passed to the category operation
     * @param lock                      : lock passed to the category operation
     * @param resumeCondition           : condition passed to the category operation
     * @param agent,:                   agent
     */
    @Override
    public void performOperationForCategories(Category category, Configuration configuration, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, Agent agent) throws OperationFailureException {
        // onStartCategory fires before any path or folder work, so the listener receives it even
        // when the folder cannot be created.
        if (eventListener != null) {
            eventListener.onStartCategory(category);
        }
        // Stays null for IMAGES, VIDEOS, MUSICS and any type without a case, which turns off the
        // delivery step below for those types even when auto delivery is on.
        Agent deliveryAgent = null;
        Logger logger = new Logger();

        try {

            // Types without a case below keep the root itself as the destination, so their folder
            // check applies to the root's parent.
            File destinationFile = new File(configuration.getRootPath());

            switch (category.getCategoryType()) {
                case CONTACT:
                    destinationFile = new File(configuration.getRootPath() + File.separator + BackupOperator.CONTACT_DESTINATION);
                    deliveryAgent = agent;
                    break;
                case SMS:
                    destinationFile = new File(configuration.getRootPath() + File.separator + BackupOperator.SMS_DESTINATION);
                    deliveryAgent = agent;
                    break;
                case MMS:
                    destinationFile = new File(configuration.getRootPath() + File.separator + BackupOperator.MMS_DESTINATION);
                    deliveryAgent = agent;
                    break;
                case IMAGES:
                    destinationFile = new File(configuration.getRootPath() + File.separator + BackupOperator.IMAGES_DESTINATION);
                    break;
                case VIDEOS:
                    destinationFile = new File(configuration.getRootPath() + File.separator + BackupOperator.VIDEOS_DESTINATION);
                    break;
                case MUSICS:
                    destinationFile = new File(configuration.getRootPath() + File.separator + BackupOperator.MUSICS_DESTINATION);
                    break;
                case CALENDARS:
                    destinationFile = new File(configuration.getRootPath() + File.separator + BackupOperator.CALENDARS_DESTINATION);
                    deliveryAgent = agent;
                    break;
                case CALL:
                    destinationFile = new File(configuration.getRootPath() + File.separator + CALL_LOGS_DESTINATION);
                    deliveryAgent = agent;
                    break;
                case WALLPAPER:
                    destinationFile = new File(configuration.getRootPath() + File.separator + WALLPAPER_DESTINATION);
                    deliveryAgent = agent;
                    break;
                case RINGTONES:
                    destinationFile = new File(configuration.getRootPath() + File.separator + RINGTONE_DESTINATION);
                    deliveryAgent = agent;
                    break;
                case APPLICATIONS:
                    destinationFile = new File(configuration.getRootPath() + File.separator + APPLICATIONS_DESTINATION);
                    deliveryAgent = agent;
                    break;
                default:
                    break;
            }
            File destinationFolder = new File(destinationFile.getParent());
            // The second exists() covers mkdirs returning false because the folder appeared in the
            // meantime, for example when another task created it; the method fails only if the
            // folder is still absent.
            if (destinationFolder.exists() || destinationFolder.mkdirs() || destinationFolder.exists()) {
                // Every category, whatever its type, receives the agent parameter and the
                // auto-delivery flag, and does the actual loading and writing under the given lock
                // and condition.
                category.performOperation(this.context, destinationFile, eventListener, paused, lock, resumeCondition, configuration.isAutoDelivery(), agent);
            } else {
                throw new OperationFailureException(category.getCategoryType(), CalendarUtils.decode("") + destinationFolder.getPath() + InstallAppUtils.decode("") + destinationFolder.exists() + CalendarUtils.decode(""));
            }
        } catch (OperationFailureException operationFailureException) {
            // Only OperationFailureException is caught here: the listener gets onError and the
            // exception is rethrown, so delivery and completion below are skipped. Any other
            // exception passes through without onError.
            if (eventListener != null) {
                eventListener.onError(operationFailureException);
            }
            throw operationFailureException;
        }

        boolean deliverySuccess = true;
        // Delivery runs only after a successful operation, with auto delivery on and a delivery
        // agent set for the type; otherwise deliverySuccess stays true.
        if (configuration.isAutoDelivery() && deliveryAgent != null) {
            try {
                deliverySuccess = deliveryAgent.perform(category);
            } catch (Exception e) {
                // A delivery exception is not rethrown: it marks the category, logs the message
                // and suppresses onCompleteCategory.
                category.setState(State.ERROR_DELIVERY_BACKUP);
                deliverySuccess = false;
                logger.e(e.getMessage());
            }
        }

        // Any error that LogCategory holds for this type is copied into the category, whether or
        // not delivery succeeded.
        String errorMessage = LogCategory.getErrorFor(category.getCategoryType());
        if (errorMessage != null) {
            category.addError(errorMessage);
        }
        // A false return from delivery and a delivery exception both skip onCompleteCategory, and
        // no other callback here reports that outcome.
        if (deliverySuccess && eventListener != null) {
            eventListener.onCompleteCategory(category);
        }
        logger.end();
    }

    /**
     * Obtenir une catégorie selon type etude choisie
     *
     * @param categoryType:    catégorie type
     * @param filterCriteria , criteres
     * @return la catégorie choisie
     */
    public Category getCategoryByCategoryType(CategoryType categoryType, FilterCriteria filterCriteria) {
        // This public overload passes a null uri, which the override below ignores.
        return getCategoryByCategoryType(categoryType, null, filterCriteria);
    }

    @Override
    Category getCategoryByCategoryType(CategoryType categoryType, Uri uri, FilterCriteria filterCriteria) {
        // Each call builds a new Category from the type, context and filter; the uri plays no part
        // in a backup.
        return Category.newInstance(categoryType, this.context, filterCriteria);
    }

    @Override
    double getSaveEstimation(CategoryType type, int count) {
        // The per-type estimate for count elements comes entirely from Category.
        return Category.getSaveEstimationByElement(type,count);
    }
}
