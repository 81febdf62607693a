package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocMessageListImpl;

/**
 * Service: Batch Message Action Result.
 * For use with event executor.
 */
public class BatchResult extends LocMessageListImpl
{

    //-------
    // Fields
    //-------
    
    protected int successCount;
    protected int problemCount;

    //----------
    // Mutators
    //----------

    /**
     * Count a successful action.
     */
    public final void countSuccess()
    {
        // Counters start at zero and only ever increase.
        ++this.successCount;
    }


    /**
     * Count a problem for an action.
     * There may have been multiple problems.
     */
    public final void countProblem()
    {
        // Kept separately from the success count, so the two need not add up to any total.
        ++this.problemCount;
    }

    //-----------
    // Accessors
    //-----------
    
    /**
     * Get the number of successful actions.
     * 
     * @return number of successful actions
     */
    public int getSuccessCount()
    {
        return this.successCount;
    }


    /**
     * Get the number of actions with problems.
     * 
     * @return number of actions with problems.
     */
    public int getProblemCount()
    {
        return this.problemCount;
    }

}
