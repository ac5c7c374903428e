/*
 * Base class for category factories that read, count, filter and save backup elements. Its
 * package-private helpers walk a filter tree recursively. FilterAndOperator and FilterOrOperator
 * nodes combine the results of their two sub-criteria, and FilterOperand leaves do the real work.
 * queryCriteria combines count and size estimates, filterElements filters a list already in
 * memory, and findElements fetches from the device. Subclasses implement the abstract methods for
 * one category.
 */
package com.privoria.sdk.backuprestore.factory;

import android.content.Context;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.Category;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterAndOperator;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.filter.FilterOperand;
import com.privoria.sdk.backuprestore.filter.FilterOperator;
import com.privoria.sdk.backuprestore.filter.FilterOrOperator;
import com.privoria.sdk.backuprestore.listener.EventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

public abstract class ElementFactory
{
  public ElementFactory() {}
  
  CategoryQuery queryCriteria(Context context, FilterCriteria filterCriteria)
    throws ElementFactoryException, InterruptedException
  {
    // Returned unchanged when the criteria is null, is an operator other than AND or OR, or is
    // neither an operator nor an operand.
    CategoryQuery categoryQuery = new CategoryQuery();
    if (filterCriteria instanceof FilterOperator)
    {
      CategoryQuery categoryQuery1;
      CategoryQuery categoryQuery2;
      if (filterCriteria instanceof FilterAndOperator)
      {
        FilterAndOperator andOperator = (FilterAndOperator)filterCriteria;
        categoryQuery1 = queryCriteria(context, andOperator.getFilterCriteria());
        categoryQuery2 = queryCriteria(context, andOperator.getOtherFilterCriteria());
        
        // Elements matching both criteria are at most those of the smaller query.
        categoryQuery.count = Math.min(categoryQuery1.count, categoryQuery2.count);
        categoryQuery.size = Math.min(categoryQuery1.size, categoryQuery2.size);
        // The biggest element in an intersection cannot exceed the smaller of the two biggest
        // sizes, so min is an upper bound here too.
        categoryQuery.biggestElementSize = Math.min(categoryQuery1.biggestElementSize, categoryQuery2.biggestElementSize);
      }
      else if (filterCriteria instanceof FilterOrOperator)
      {
        FilterOrOperator filterOrOperator = (FilterOrOperator)filterCriteria;
        categoryQuery1 = queryCriteria(context, filterOrOperator.getFilterCriteria());
        categoryQuery2 = queryCriteria(context, filterOrOperator.getOtherFilterCriteria());
        
        // OR adds both sides. An element matching both sides is counted twice: sides with counts
        // 10 and 4 give 14 even if they overlap.
        categoryQuery.count = (categoryQuery1.count + categoryQuery2.count);
        categoryQuery.size = (categoryQuery1.size + categoryQuery2.size);
        // The biggest element of a union is the larger of the two sides' biggest elements.
        categoryQuery.biggestElementSize = Math.max(categoryQuery1.biggestElementSize, categoryQuery2.biggestElementSize);
      }
    }
    else if (filterCriteria instanceof FilterOperand)
    {
      // Leaves replace the default query object with the operand's own query result.
      categoryQuery = ((FilterOperand)filterCriteria).queryCategory(context);
    }
    return categoryQuery;
  }
  
  List<Element> filterElements(List<Element> elements, FilterCriteria filterCriteria)
  {
    // Collecting into a HashSet removes duplicates through each element's equals and hashCode,
    // which is why the element classes override both.
    Set<Element> resultSet = new HashSet();
    List<Element> filteredElements1;
    List<Element> filteredElements2;
    if (filterCriteria instanceof FilterOperator)
    {
      if (filterCriteria instanceof FilterAndOperator)
      {
        FilterAndOperator andOperator = (FilterAndOperator)filterCriteria;
        filteredElements1 = filterElements(elements, andOperator.getFilterCriteria());
        filteredElements2 = filterElements(elements, andOperator.getOtherFilterCriteria());
        
        // AND keeps only elements in both sub-results. It copies the first list into a set, then
        // retains what the second list also holds.
        resultSet = new HashSet(filteredElements1);
        resultSet.retainAll(filteredElements2);
      }
      else if (filterCriteria instanceof FilterOrOperator)
      {
        FilterOrOperator filterOrOperator = (FilterOrOperator)filterCriteria;
        resultSet.addAll(filterElements(elements, filterOrOperator.getFilterCriteria()));
        resultSet.addAll(filterElements(elements, filterOrOperator.getOtherFilterCriteria()));
      }
    }
    else if (filterCriteria instanceof FilterOperand)
    {
      resultSet.addAll(((FilterOperand)filterCriteria).getValues(elements));
    }
    // The returned list follows HashSet iteration order, not the order of the input list.
    return new ArrayList(resultSet);
  }
  
  /**
   * Unlike filterElements, this reads from the device. The pause flag, lock, resume condition,
   * listener, path, autoDelivery and agent are passed unchanged to every leaf, so all sub-queries
   * share one pause/resume state.
   */
  List<Element> findElements(Context context, FilterCriteria filterCriteria, EventListener eventListener, File currentPath, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent)
    throws ElementFactoryException
  {
    Set<Element> elements = new HashSet();
    if (filterCriteria instanceof FilterOperator)
    {
      if (filterCriteria instanceof FilterAndOperator)
      {
        FilterAndOperator andOperator = (FilterAndOperator)filterCriteria;
        List<Element> elements1 = findElements(context, andOperator.getFilterCriteria(), eventListener, currentPath, paused, lock, resumeCondition, autoDelivery, agent);
        // Both sides of an AND are fetched in full before they are intersected.
        List<Element> elements2 = findElements(context, andOperator.getOtherFilterCriteria(), eventListener, currentPath, paused, lock, resumeCondition, autoDelivery, agent);
        
        elements = new HashSet(elements1);
        elements.retainAll(elements2);
      }
      else if (filterCriteria instanceof FilterOrOperator)
      {
        FilterOrOperator filterOrOperator = (FilterOrOperator)filterCriteria;
        elements.addAll(findElements(context, filterOrOperator.getFilterCriteria(), eventListener, currentPath, paused, lock, resumeCondition, autoDelivery, agent));
        elements.addAll(findElements(context, filterOrOperator.getOtherFilterCriteria(), eventListener, currentPath, paused, lock, resumeCondition, autoDelivery, agent));
      }
    }
    else if (filterCriteria instanceof FilterOperand) {
      try
      {
        elements.addAll(((FilterOperand)filterCriteria).getValues(context, eventListener, currentPath, paused, lock, resumeCondition, autoDelivery, agent));
      }
      catch (InterruptedException e)
      {
        // This method declares only ElementFactoryException, so an interruption cannot propagate.
        // The interrupt flag is restored so callers can still detect it, and the interrupted leaf
        // adds nothing to the result.
        e.printStackTrace();
        Thread.currentThread().interrupt();
      }
    }
    return new ArrayList(elements);
  }
  
  /**
   * Each estimate has two overloads: one works from a count alone, the other from the actual
   * element list.
   */
  public abstract double calculateRestoreDurationEstimation(int count);
  
  public abstract double calculateRestoreDurationEstimation(List<Element> elements);
  
  public abstract double calculateSaveDurationEstimation(int count);
  
  public abstract double calculateSaveDurationEstimation(List<Element> elements);
  
  public abstract long calculateSize(List<Element> elements);
  
  public abstract List<Element> createElementFromFile(Category category, File file, FilterCriteria filterCriteria)
    throws ElementFactoryException;
  
  @Deprecated
  public abstract List<Element> createElementsFromSystem(Context context, FilterCriteria filterCriteria)
    throws ElementFactoryException;
  
  @Deprecated
  public abstract void saveInFile(List<Element> elements, Context context, File file, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent)
    throws ElementFactoryException, InterruptedException;
  
  public abstract CategoryQuery queryCategory(Context context, FilterCriteria filterCriteria)
    throws ElementFactoryException, InterruptedException;
  
  public abstract List<Element> createElementsAndSaveInFile(Context context, FilterCriteria filterCriteria, File archive, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent)
    throws ElementFactoryException, InterruptedException;
  
  public abstract Boolean saveInSystem(List<Element> elements, Context context, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition)
    throws ElementFactoryException, InterruptedException;
}
