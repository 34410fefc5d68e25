/*
 * Keeps an editable data path as a list of segments, each PathSegment pairing a context with a
 * field plus an optional modifier and table/column relation. Callers grow the path with
 * addPathSegment and then decorate its last segment through the modifier and relation setters.
 * Every query and edit looks only at the last element. Elements that are not PathSegment objects
 * are reported through toString. Subclasses convert the segments to and from a path string through
 * getPath, setPath and getPathRelation.
 */
package mellano.epi.common.ui.pathhelper;

import java.util.ArrayList;
import java.util.List;

public abstract class DataPathSelection extends PathSelection
{
    /**
     * Shared with the path contexts, which join them into strings such as $Db:Orders(filter).
     */
    protected static final char PathSegmentSeparatorCN = ':';
    protected static final char ModifierBeginCN = '(';
    protected static final char ModifierEndCN = ')';

    /**
     * Fields are public and mutable so the selection can rewrite its last segment in place;
     * modifier and relation stay null unless given.
     */
    public static class PathSegment
    {
        static final long serialVersionUID = 1L;

        public PathSegment(DataPathContextData contextData,
                DataPathFieldInfo fieldInfo)
        {
            this.contextData = contextData;
            this.fieldInfo = fieldInfo;
        }
        public PathSegment(DataPathContextData contextData,
                DataPathFieldInfo fieldInfo, String modifier)
        {
            this(contextData, fieldInfo);
            this.modifier = modifier;
        }
        public PathSegment(DataPathContextData contextData,
                DataPathFieldInfo fieldInfo, String modifier,
                Relation relation)
        {
            this(contextData, fieldInfo, modifier);
            this.relation = relation;
        }

        public DataPathContextData contextData = null;
        public DataPathFieldInfo fieldInfo = null;
        public String modifier = null;
        public Relation relation = null;
    }

    /**
     * Table and column pair set through addPathSegmentRelation; its presence alone marks a segment
     * as a relation.
     */
    static class Relation
    {
        public Relation(String tableName, String fieldName)
        {
            this.tableName = tableName;
            this.fieldName = fieldName;
        }

        String tableName;
        String fieldName;
    }

    protected List pathSegments = new ArrayList();

    protected PathContext pathContext = null;

    /**
     * Merges consecutive non-relation fields of one context instead of stacking them. With last
     * segment (ctx1, Name): adding (ctx1, Name) changes nothing, adding (ctx1, City) swaps the
     * field and drops the modifier, and adding (ctx2, X), or anything after a relation segment,
     * appends. The last segment's contextData and fieldInfo are dereferenced, so they must not be
     * null.
     */
    public void addPathSegment(DataPathContextData contextData, DataPathFieldInfo fieldInfo)
    {
        if (pathSegments.size() > 0)
        {
            Object seg = pathSegments.get(pathSegments.size() - 1);
            if (seg instanceof PathSegment)
            {
                PathSegment pathSeg = (PathSegment)seg;
                boolean isRelation = pathSeg.fieldInfo.isRelation() || (pathSeg.relation != null);
                //A relation segment is never merged with or replaced by the new field.
                if ((!isRelation) &&
                   (pathSeg.contextData.equals(contextData)) &&
                   (pathSeg.fieldInfo.getName().equals(fieldInfo.getName())))
                    return;  //no need to add a field with same name from same Context
                else if ((!isRelation) &&
                         (pathSeg.contextData.equals(contextData)))
                {
                    //replace last field with a field from the same context
                    pathSeg.fieldInfo = fieldInfo;
                    // The modifier belonged to the replaced field; relation is already null here
                    // because isRelation was false.
                    pathSeg.modifier = null;
                    return;
                }
            }
        }
        pathSegments.add(new PathSegment(contextData, fieldInfo));
    }

    /**
     * A null modifier clears it; nothing happens on an empty list or a non-PathSegment last
     * element.
     */
    public void addPathSegmentModifier(String modifier)
    {
        if (pathSegments.size() > 0)
        {
            Object pathSeg = pathSegments.get(pathSegments.size() - 1);
            if (pathSeg instanceof PathSegment)
            {
                ((PathSegment)pathSeg).modifier = modifier;
            }
        }
    }
    /**
     * A relation set here also stops addPathSegment from merging into this segment.
     */
    public void addPathSegmentRelation(String tableName, String fieldName)
    {
        if (pathSegments.size() > 0)
        {
            Object pathSeg = pathSegments.get(pathSegments.size() - 1);
            if (pathSeg instanceof PathSegment)
            {
                ((PathSegment)pathSeg).relation = new Relation(tableName, fieldName);
            }
        }
    }
    public String getLastPathSegmentName()
    {
        if (pathSegments.size() > 0)
        {
            Object pathSeg = pathSegments.get(pathSegments.size() - 1);
            if (pathSeg instanceof PathSegment)
            {
                return ((PathSegment)pathSeg).fieldInfo.getName();
            }
            else
                return pathSeg.toString();
        }
        return null;
    }
    /**
     * Unlike the name getter, a non-PathSegment last element yields its toString rather than null.
     */
    public String getLastPathSegmentModifier()
    {
        if (pathSegments.size() > 0)
        {
            Object pathSeg = pathSegments.get(pathSegments.size() - 1);
            if (pathSeg instanceof PathSegment)
            {
                return ((PathSegment)pathSeg).modifier;
            }
            else
                return pathSeg.toString();
        }
        return null;
    }
    @Override
    public abstract String getPath();
    public abstract String getPathRelation();
    /**
     * Needs at least two elements: with one element i is 0 and null is returned, matching
     * hasPathSegments.
     */
    public DataPathContextData getPathContextData()
    {
        int i = pathSegments.size() - 1;
        if (i > 0)
        {
            Object pathSeg = pathSegments.get(i);
            if (pathSeg instanceof PathSegment) 
                return ((PathSegment)pathSeg).contextData;
        }
        return null;
    }
    /**
     * A lone first element does not count as a selected segment.
     */
    public boolean hasPathSegments()
    {
        return (pathSegments.size() > 1);
    }
    /**
     * A field replaced by a merge in addPathSegment is not restored by removing the segment.
     */
    public void removeLastPathSegment()
    {
        if (pathSegments.size() > 0)
            pathSegments.remove(pathSegments.size() - 1);
    }
    public void removeLastPathSegmentModifier()
    {
        if (pathSegments.size() > 0)
        {
            Object pathSeg = pathSegments.get(pathSegments.size() - 1);
            if (pathSeg instanceof PathSegment)
                ((PathSegment)pathSeg).modifier = null;
        }
    }
    @Override
    public abstract void setPath(String path);
    public boolean isLastPathSegmentRelation()
    {
        if (pathSegments.size() > 0)
        {
            Object pathSeg = pathSegments.get(pathSegments.size() - 1);
            if (pathSeg instanceof PathSegment)
            {
                PathSegment segment = (PathSegment)pathSeg;
                return
                (segment.relation != null
                || segment.fieldInfo.isRelation()
                );
            }
        }
        return false;
    }
    /**
     * Any explicit Relation counts as to-many, so isToManyRelation is consulted only for segments
     * without one.
     */
    public boolean isLastPathSegmentToManyRelation()
    {
        if (pathSegments.size() > 0)
        {
            Object pathSeg = pathSegments.get(pathSegments.size() - 1);
            if (pathSeg instanceof PathSegment)
            {
                PathSegment segment = (PathSegment)pathSeg;
                return (segment.relation != null
                        || segment.fieldInfo.isToManyRelation()
                        );
            }
        }
        return false;
    }
    /**
     * Because && binds tighter than ||, anyCN and requireFieldCN accept any path with two or more
     * elements, while requireRelationCN also needs a relation last. A constraint with no segments
     * fails. Without a constraint, an empty path passes only if canEraseFully is set.
     */
    @Override
    public boolean isValidPath(SelectionConstraint constraint, boolean canEraseFully)
    {
        if (constraint != null)
        {
            if (hasPathSegments())
            {
                boolean isRelation = isLastPathSegmentRelation();
                return constraint == SelectionConstraint.anyCN
                      || constraint == SelectionConstraint.requireFieldCN
                      || constraint == SelectionConstraint.requireRelationCN
                          && isRelation;
            }
            return false;
        }
        else
        {
            return canEraseFully || hasPathSegments();
        }
    }
}
