/*
 * Backs up contacts by joining each contact's vCard text into one UTF-8 file. A restore parses
 * that file with ez-vcard and hands each card's text to ContactHelper for insertion. Elements are
 * gathered for every ContactElement.Type, while the count adds only the LOCAL and SIM types. On
 * reading, every card becomes a LOCAL element whose id is its position in the file.
 */
package com.privoria.sdk.backuprestore.factory;

import android.content.Context;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.Category;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.element.ContactElement;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.helper.ContactHelper;
import com.privoria.sdk.backuprestore.listener.EventListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.mutable.MutableBoolean;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * Contacts of the phone's memory and of the SIM card, kept as one vCard file.
 */
public class ContactElementFactory extends FileElementFactory {
    private static ContactElementFactory instance;

    private ContactElementFactory() {
        // Per-element estimates used by FileElementFactory: 0.05 s to save and 0.1 s to restore,
        // so 200 contacts estimate 10 s and 20 s.
        super(0.05, 0.1);
    }

    public static synchronized ContactElementFactory getInstance() {
        if (instance == null) {
            instance = new ContactElementFactory();
        }
        return instance;
    }

    @Override
    public CategoryQuery queryCategory(Context context, FilterCriteria filterCriteria) throws ElementFactoryException, InterruptedException {
        if (filterCriteria != null) {
            return queryCriteria(context, filterCriteria);
        }
        CategoryQuery categoryQuery = new CategoryQuery();
        categoryQuery.count = ContactHelper.getCountForType(context, ContactElement.Type.LOCAL) + ContactHelper.getCountForType(context, ContactElement.Type.SIM);
        return categoryQuery;
    }

    @Override
    public List<Element> createElementsFromSystem(Context context, FilterCriteria filterCriteria) throws ElementFactoryException {
        try {
            List<Element> elements = new ArrayList<>();
            for (ContactElement.Type type : ContactElement.Type.values()) {
                // The helper gets a new false flag, a new lock and condition, and no listener or
                // agent, so this read is not tied to the pause state of any running operation.
                elements.addAll(ContactHelper.getValuesForType(context, type, null, null, new MutableBoolean(false), new ReentrantLock(), new ReentrantLock().newCondition(), false, null));
            }
            return elements;
        } catch (InterruptedException e) {
            throw new ElementFactoryException(e);
        }
    }

    @Override
    public void saveInFile(List<Element> elements, Context context, File file, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        StringBuilder vCards = new StringBuilder();
        for (Element element : elements) {
            // Cards are joined with no separator added, relying on each stored text being a
            // complete card.
            vCards.append(((ContactElement) element).getVCard());
        }
        try {
            FileUtils.writeStringToFile(file, vCards.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ElementFactoryException(e);
        }
        onElementsSaved(elements, eventListener, paused, lock, resumeCondition);
    }

    @Override
    public List<Element> createElementFromFile(Category category, File file, FilterCriteria filterCriteria) throws ElementFactoryException {
        List<Element> elements = new ArrayList<>();
        try {
            for (VCard vCard : Ezvcard.parse(file).all()) {
                // Each parsed card is written back to vCard text; its origin isn't kept, so SIM
                // contacts come back as LOCAL.
                ContactElement element = new ContactElement(ContactElement.Type.LOCAL, Ezvcard.write(vCard).go());
                element.setId(elements.size());
                elements.add(element);
            }
        } catch (IOException e) {
            throw new ElementFactoryException(e);
        }
        // Filtering happens after every card has been parsed.
        return filterCriteria != null ? filterElements(elements, filterCriteria) : elements;
    }

    @Override
    protected boolean insert(Context context, Element element) {
        return ContactHelper.insert(context, ((ContactElement) element).getVCard());
    }
}
