/*
 * Callback through which a fragment reports itself as the currently selected one.
 */
package jin.example.migj.activity.news;

import jin.example.migj.activity.news.fragment.BackHandledFragment;

public interface BackHandledInterface{  
     
    public abstract void setSelectedFragment(BackHandledFragment backHandledFragment);  
  
}
