package mellano.epi.common.ui.pathhelper;

/**
 * <p>An implementor of PathSelection for BOCL, based on DataPathInfoSource and PathContext.</p>
 *
 * DbPathSelection implements {@link mellano.epi.common.ui.pathhelper.PathSelection PathSelection}
 * for BOCL (Business Object Command Language).
 *
 * <p>See also {@link PathContext}.</p>
 *
 * @see PathSelection
 * @see mellano.epi.common.ui.pathhelper.DataPathSelection
 *
 */
public class DbPathSelection extends DataPathSelection
{

   // Special characters in BOCL
   final static char FlexFieldPrefixCN = '@';
   /**
    * Property fields are written with this prefix and no ':' before them; see getPathString.
    */
   final static char PropFieldPrefixCN = '!';
   final static char RelationCN = '/';

   // Invalid characters in BOCL identifiers
   final static char[] InvalidFieldChars = new char[] { ' ', FlexFieldPrefixCN };


   /**
    * The name (SqlTableName) provided as the initial context of the path.
    * The context may redefine this name as a result of parsing the path,
    * but must initially use the name it was given at initialization.
    */
   String rootDbTableName = null;

   /**
    * Context data for the root table, returned when the path has no field segment.
    */
   DataPathContextData rootDbCtxData = null;


   /**
    * Constructs a selection for the given path context and initial path.
    *
    * @param pathCtx  the path context providing the root table
    * @param initPath a string representing initial path setting
    *
    */
   public DbPathSelection(PathContext pathCtx, String initPath)
   {
      initPathParseable = true;
      pathContext = pathCtx;
      if (pathCtx != null) {
         rootDbTableName = pathCtx.getDbTableName();
         rootDbCtxData = new DbContextData(rootDbTableName);
      }
      if (initPath != null) {
         // Only the constructor records whether the initial path parsed; setPath ignores the
         // result.
         initPathParseable = parseDbPath(initPath);
      }
   }

   /** {@inheritDoc} **/
   public String getPath()
   {
      return getPathString(true);
   }

   /** {@inheritDoc} **/
   public DataPathContextData getPathContextData()
   {
      // Index 0 is the context segment, so the last segment's context data is used only when there
      // are two or more segments.
      int i = pathSegments.size() - 1;
      if (i > 0) {
         Object pathSeg = pathSegments.get(i);
         if (pathSeg instanceof PathSegment) {
            return ((PathSegment) pathSeg).contextData;
         }
      }
      return rootDbCtxData;
   }


   /**
    * Get a representation of the path without the leading context segment.
    *
    * @return string representing path
    */
   public String getPathRelation()
   {
      return getPathString(false);
   }


   public void setPath(String newval)
   {
      pathSegments.clear();
      if (newval != null) {
         parseDbPath(newval);
      }
   }

   /** {@inheritDoc} **/
   public boolean isValidPath(SelectionConstraint constraint, boolean canEraseFully)
   {
      if (constraint != null) {
         if (hasPathSegments()) {
            boolean isRelation = isLastPathSegmentRelation();
            if ((constraint == SelectionConstraint.requireFieldCN && !isRelation) ||
                (constraint == SelectionConstraint.requireRelationCN && isRelation) ||
                constraint == SelectionConstraint.anyCN)
               return true;
         }
         return false;
      }
      else {
         // Without a constraint an empty path is valid only if the caller allows fully erasing it.
         return canEraseFully || hasPathSegments();
      }
   }

   private boolean containsInvalidChars(String fieldName)
   {
      for (int i = 0; i < InvalidFieldChars.length; i++) {
         if (fieldName.indexOf(InvalidFieldChars[i]) >= 0)
            return true;
      }
      return false;
   }

   private String getPathString(boolean includePathCtx)
   {
      StringBuffer pathBuf = new StringBuffer();

      int beginIdx = 0;
      if (!includePathCtx) {
         beginIdx = 1;
      }
      int numSegments = pathSegments.size();
      for (int i = beginIdx; i < numSegments; i++) {
         Object seg = pathSegments.get(i);
         if (seg instanceof PathSegment) {
            PathSegment pathSeg = (PathSegment) seg;
            AbstractDbPathFieldInfo fieldInfo = (AbstractDbPathFieldInfo) pathSeg.fieldInfo;
            FieldKind fieldKind = fieldInfo.getKind();
            // A ':' goes before every segment except the first written and property segments,
            // which carry their own '!' prefix.
            if (i != beginIdx && fieldKind != FieldKind.propertyFieldCN) {
               pathBuf.append(':');
            }
            if (fieldKind == FieldKind.flexFieldCN) {
               pathBuf.append(FlexFieldPrefixCN);
            }
            else if (fieldKind == FieldKind.propertyFieldCN) {
               pathBuf.append(PropFieldPrefixCN);
            }

            String fieldName = pathSeg.fieldInfo.getName();
            // Names containing a space or '@' are written in double quotes so that parsing them
            // back does not split them.
            if (containsInvalidChars(fieldName)) {
               fieldName = '"' + fieldName + '"';
            }
            pathBuf.append(fieldName);

            if (pathSeg.relation != null) {
               pathBuf.append(RelationCN + pathSeg.relation.tableName + RelationCN + pathSeg.relation.fieldName);
            }

            if (pathSeg.modifier != null && pathSeg.modifier.length() > 0) {
               pathBuf.append('(' +
                  pathSeg.modifier + ')');
            }
         }
         else {
            if (i != beginIdx) {
               pathBuf.append(':');
            }
            pathBuf.append(seg.toString());
         }
      }
      return pathBuf.toString();
   }

   /**
    * Returns the index of the next field separator (':'), flex field prefix ('@')
    * or property field prefix ('!') starting at fromIdx, skipping leading prefix
    * characters and a leading quoted field name.
    * Returns -1 if no separator found.
    *
    * @param pathVal  the root pathVal containing the field name
    * @param fromIdx  index to start search
    * @return int     index of the separator character, or else -1
    */
   private int getPathSeparatorIndex(String pathVal, int fromIdx)
   {
      // Reaching the end of the string means no further separator.
      if (fromIdx == pathVal.length())
         return -1;
      // Leading prefix characters belong to the current field and are skipped, so "@@x:y" gives
      // the index of ':' and not 1.
      if (pathVal.charAt(fromIdx) == FlexFieldPrefixCN) {
         while (fromIdx < pathVal.length() && pathVal.charAt(fromIdx) == FlexFieldPrefixCN) {
            fromIdx++;
         }
      }
      else if (pathVal.charAt(fromIdx) == PropFieldPrefixCN) {
         while (fromIdx < pathVal.length() && pathVal.charAt(fromIdx) == PropFieldPrefixCN) {
            fromIdx++;
         }
      }
      else if (pathVal.charAt(fromIdx) == '"') {
         fromIdx++;
         int idx = pathVal.indexOf('"', fromIdx);
         if (idx >= 0) {
            fromIdx = idx + 1;
         }
      }
      int sepIdx = pathVal.indexOf(':', fromIdx);
      if (sepIdx < 0) {
         sepIdx = pathVal.length();
      }
      int flexIdx = pathVal.indexOf(FlexFieldPrefixCN, fromIdx);
      if (flexIdx < 0) {
         flexIdx = pathVal.length();
      }
      int propIdx = pathVal.indexOf(PropFieldPrefixCN, fromIdx);
      if (propIdx < 0) {
         propIdx = pathVal.length();;
      }
      // The nearest ':', '@' or '!' wins; -1 only when none follows.
      int retIdx = Math.min(sepIdx, Math.min(flexIdx, propIdx));
      if (retIdx == pathVal.length())
         retIdx = -1;
      return retIdx;
   }

   /**
    * Parses a BOCL path and create the list of path segments.
    *
    * A BOCL path has the general following format:
    *
    * rootObjectName{:fieldName(modifier)}*{/relationName/inverseTvcName}?{!propertyName}
    *
    * where a fieldName can be preceded with one or more of the FLEX field ("@") or
    * the PROP field ("!") indicator.
    *
    * Note that the root context is treated like a regular context.
    * User must add the root context separator ":" for example:
    *    AccountContainer:CntctObjs(1):site/cntct_site2com/site2cntct
    *    AccountContainer:CntctObjs(1):site/cntct_site2com/@Market
    * where AccountContainer is the root context
    *
    * A fieldName can be in 2 forms:
    * <ul>
    *   <li>normal: The fieldName string has no spaces or the FLEX field indicator</li>
    *   <li>delimited with double quote (")</li>
    * </ul>
    *
    * @param pathVal  the input path to parse
    *
    * @return true if the path is parsable, false otherwise
    */
   private boolean parseDbPath(String pathVal)
   {
      // Only DbPathInfoSource contexts are supported; the cast fails for other source types.
      DbPathInfoSource dbInfoSource = (DbPathInfoSource) pathContext.getDataPathInfoSource();

      // Split the string into Segments via Relation
      String currTableName = rootDbTableName;
      try {
         String pathSeg = null;
         int currIdx = 0;
         char prevSepChar = 0;
         char nextSepChar = 0;
         while (currIdx < pathVal.length()) {
            prevSepChar = nextSepChar;
            nextSepChar = 0;
            int sepIdx = getPathSeparatorIndex(pathVal, currIdx);
            // A '(' before the separator starts a modifier, which may itself hold separators, so
            // the separator is searched again after the matching ')'.
            int modIdx = pathVal.indexOf('(', currIdx);
            if (sepIdx >= 0) {
               // record separator character
               nextSepChar = pathVal.charAt(sepIdx);
               if (modIdx >= 0 && modIdx < sepIdx) {
                  // parse modifier
                  int modCnt = 1, idx = modIdx + 1;
                  // Nested parentheses are counted so "f(a(b):c)" ends at the outer ')'. If they
                  // never balance, the first separator is kept.
                  while (modCnt > 0 && idx < pathVal.length()) {
                     char c = pathVal.charAt(idx++);
                     if (c == '(') {
                        modCnt++;
                     }
                     else if (c == ')') {
                        modCnt--;
                     }
                  }
                  if (modCnt == 0) {
                     // get separator character after modifier
                     sepIdx = getPathSeparatorIndex(pathVal, idx - 1);
                     if (sepIdx >= 0)
                        nextSepChar = pathVal.charAt(sepIdx);
                     else
                        sepIdx = pathVal.length();
                  }
               }
            }
            else {
               sepIdx = pathVal.length();
            }
            pathSeg = pathVal.substring(currIdx, sepIdx);
            // Skip the separator; '@' and '!' are also consumed here, which is why prevSepChar
            // records them.
            currIdx = sepIdx + 1;
            if (pathSeg.length() > 0) {

               // The first segment must be a context the PathContext recognizes; otherwise the
               // whole parse fails.
               if (pathSegments.size() == 0) {
                  // Root context
                  if (pathContext.getPathPrefix(pathSeg).length() > 0) {
                     // ok context
                     pathSegments.add(pathSeg);
                  }
                  else {
                     pathSegments.clear();
                     break;
                  }
               }
               else {
                  // Potential modifier
                  String fieldName = null;
                  String modifier = null;
                  int modBeginIdx = pathSeg.indexOf('(');
                  int modEndIdx = pathSeg.lastIndexOf(')');
                  // Index above 0 requires a name before '('; the last ')' is taken, so nested
                  // modifiers stay whole.
                  if (modBeginIdx > 0 && modEndIdx > modBeginIdx) {
                     fieldName = pathSeg.substring(0, modBeginIdx);
                     modifier = pathSeg.substring(modBeginIdx + 1, modEndIdx);
                  }
                  else {
                     fieldName = pathSeg;
                  }

                  // Potential relation
                  Relation relation = null;
                  int relSep1 = fieldName.indexOf(RelationCN);
                  // "name/table/field" adds an explicit relation whose table replaces the field's
                  // target table for the next step.
                  if (relSep1 > 0) {
                     int relSep2 = fieldName.indexOf(RelationCN, relSep1 + 1);
                     if (relSep2 > 0) {
                        String relTableName = fieldName.substring(relSep1 + 1, relSep2);
                        String relFieldName = fieldName.substring(relSep2 + 1);
                        relation = new Relation(relTableName, relFieldName);
                        fieldName = fieldName.substring(0, relSep1);
                     }
                  }

                  // A second segment with no known table, or naming the current table, is merged
                  // into the context segment rather than read as a field.
                  if (pathSegments.size() == 1 &&
                      (currTableName == null || currTableName.length() <= 0 || fieldName.equals(currTableName))) {
                     // root table name: merged into the context segment
                     if (rootDbTableName == null || rootDbTableName.length() <= 0) {
                        rootDbTableName = fieldName;
                     }
                     if (currTableName == null || currTableName.length() <= 0) {
                        currTableName = fieldName;
                     }
                     StringBuffer ctxSeg = new StringBuffer((String) pathSegments.get(0));
                     ctxSeg.append(':' + currTableName);
                     if (modifier != null && modifier.length() > 0) {
                        ctxSeg.append('(' +
                           modifier + ')');
                     }
                     pathSegments.set(0, ctxSeg.toString());
                  }
                  else if (currTableName != null && currTableName.length() > 0) {
                     // DbField/Relation or PropertyField
                     DbContextData contextData = new DbContextData(currTableName);
                     // The info source is reloaded for every segment's table, so the field index
                     // is only valid until the next init.
                     dbInfoSource.init(contextData);
                     // Remove "@" flex syntax when using field separator between table name and flex field
                     if (prevSepChar == ':' && fieldName.charAt(0) == '@')
                        fieldName = fieldName.substring(1);
                     // Quotes added by getPathString are removed before looking up the name.
                     if (fieldName.startsWith("\"") && fieldName.endsWith("\"")) {
                        fieldName = fieldName.substring(1, fieldName.length() - 1);
                     }
                     int fieldIdx = dbInfoSource.getFieldIndexByName(fieldName);
                     if (fieldIdx >= 0) {
                        DataPathFieldInfo fieldInfo = dbInfoSource.getFieldInfo(fieldIdx);
                        pathSegments.add(new PathSegment(contextData, fieldInfo, modifier, relation));
                        if (relation != null) {
                           currTableName = relation.tableName;
                        }
                        else {
                           currTableName = dbInfoSource.getFieldTargetTableName(fieldIdx);
                        }
                     }
                     else {
                        // An unknown field makes the whole path invalid; a partial path is never
                        // kept.
                        pathSegments.clear();
                        break;
                     }
                  }
                  else {
                     pathSegments.clear();
                     break;
                  }
               }
            }                    
         }
      }
      catch (DataPathInfoException ex) {
         pathSegments.clear();
      }

      // After any failure the segments are replaced by the default context prefix alone and false
      // is returned.
      if (pathSegments.size() > 0)
         return true;

      // Start with the initial context
      String pathPrefix = pathContext.onSelect();
      if (pathPrefix != null && pathPrefix.length() > 0) {
         pathSegments.add(pathPrefix);
      }
      else {
         pathSegments.add(pathContext.getPathPrefix(null));
      }
      return false;
   }

}
