/*
 * Base node of the history tree: it holds a finish date and an ordered child list, attaches itself
 * to the current stack top on init, and takes part in the backward walk that back starts at the
 * root. Subclasses override unfinish and toBuf to reset and print their own state.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LiteProcInst;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

public class ElemHist implements Serializable
{
   private static final long serialVersionUID = 1L;

   private Date m_FinishDate;
   private List<ElemHist> m_Children = new ArrayList<ElemHist>(0);

   void init(LiteProcInst procInst)
   {
	  // Every element except the root is added as the last child of the stack top, which is where
	  // finished hooks look for it.
	  if (!(this instanceof RootProcInstHist))
	  {
		 ElemHist hist = DefinitionLiteHistoryPolicy.currStackGetTop(procInst);
		 List<ElemHist> children = hist.getChildren();
		 children.add(this);
	  }
   }

   /**
    * Hook called when back re-opens an element; it does nothing at this level.
    */
   void unfinish(LiteProcInst rootProcInst)
   {
   }

   /**
	* Walks back through the children, removing them, and returns true once a
	* prompt or showpage step is reached.
	*/
   boolean goBackAmDone(LiteProcInst rootProcInst, List<ProcInstElemHist> stack,
					 List<ProcInstElemHist> addTheseToStack)
   {
	  List<ElemHist> kids = getChildren();

	  // Children are visited newest first, and each one that does not reach a prompt or showpage
	  // step is removed.
	  for (int k = kids.size()-1; k >= 0; k--)
	  {
		 ElemHist kid = kids.get(k);

		 if (kid.goBackAmDone(rootProcInst, stack, addTheseToStack))
		 {
			// An ancestor of the stop point that had left the stack is re-opened and queued at the
			// front, so outer elements come before inner ones.
			if (!stack.contains(this))
			{
			   unfinish(rootProcInst);
			   addTheseToStack.add(0, (ProcInstElemHist)this);
			}
			return true;
		 }

		 kids.remove(k);
	  }

	  if (this instanceof PromptStepInstHist || this instanceof ShowpageStepInstHist)
	  {
		 unfinish(rootProcInst);
		 return true;
	  }

	  // A fully undone element pops itself if it is the stack top.
	  if (this == stack.get(stack.size()-1))
	  {
		 stack.remove(stack.size()-1);
	  }
	  return false;
   }

   @XmlAttribute
   public Date getFinishDate()
   {
	  return m_FinishDate;
   }

   public void setFinishDate(Date finishDate)
   {
	  this.m_FinishDate = finishDate;
   }

   public List<ElemHist> getChildren()
   {
	  return m_Children;
   }

   public void setChildren(List<ElemHist> children)
   {
	  this.m_Children = children;
   }

   public String toString()
   {
	  StringBuffer buf = new StringBuffer();
	  toBuf(buf);
	  return buf.toString();
   }

   void toBuf(StringBuffer buffer)
   {
	  // Subclasses drop the closing brace and append their own fields.
	  buffer.append("{" + getClass().getSimpleName());
	  buffer.append(" FinishDate=").append(m_FinishDate);
	  buffer.append("}");
   }
}
