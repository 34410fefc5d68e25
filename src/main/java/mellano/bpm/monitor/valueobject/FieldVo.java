/*
 * Builds and fills the rows that describe one step's fields for a monitor view: service-call
 * parameters (input, output, async output) and data fields (data assignments, activation fields,
 * dependent fields). getSrvParamsFromStep and getDataFieldsFromStep read a Step's definitions into
 * FieldVo arrays whose values start empty or null. mapValuesToFieldVos then parses a runtime
 * parameter string and writes each recorded value into the matching object, appending a new one
 * for any record it cannot match. Nameless activation and dependent fields carry a "<index>"
 * placeholder name while values are matched; decodeFieldNames turns those back into null
 * afterwards.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.ActivationField;
import mellano.bpm.ContextMapping;
import mellano.bpm.ContextObject;
import mellano.bpm.DataAssignment;
import mellano.bpm.DataAssignmentType;
import mellano.bpm.DependentField;
import mellano.bpm.ReadContextMapping;
import mellano.bpm.ServiceCall;
import mellano.bpm.Step;
import mellano.bpm.WriteContextMapping;
import mellano.epi.util.DynamicLocalMsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FieldVo implements Serializable
{
    static final long serialVersionUID = 1L;
    /**
     * Source of the localized fallback texts used below for missing expressions and required
     * values.
     */
    static DynamicLocalMsg msg = Msg.def;

    public static final FieldVo[] EMPTY_FIELDS_ARRAY = new FieldVo[0];

    /**
     * Type filter to pass to mapValuesToFieldVos so that only service-call parameter records are
     * applied.
     */
    public static final Set SERVICE_FIELD_TYPES = new HashSet( Arrays.asList(
            new FieldType[] { FieldType.inputCN, FieldType.outputCN,
                               FieldType.asyncOutputCN } ) );
    /**
     * Type filter to pass to mapValuesToFieldVos so that only data-field records are applied.
     */
    public static final Set DATA_FIELD_TYPES = new HashSet( Arrays.asList(
            new FieldType[] { FieldType.dataAssignCN, FieldType.preCN,
                              FieldType.postCN, FieldType.actFieldCN,
                              FieldType.depFieldCN } ) );

    private String m_Name;
    private String m_Path;
    private String m_Value;
    private String m_Expr;
    private String m_ReqValue;
    private boolean m_IsSatisfied;
    private FieldType m_Type;
    /**
     * Stays notMappedCN until mapValuesToFieldVos finds a runtime value for an input, output or
     * async output field.
     */
    private MappingStatus m_MappingStatus = MappingStatus.notMappedCN;
    /**
     * Text of the parameter's declared context type; null when the step's context declares no type
     * for the name.
     */
    private String m_valueType;

    /*--------------------------------- n'tors --------------------------------*/
    public FieldVo( String name, String path, String expr, String value,
                    String reqValue, boolean satisfied, FieldType type )
    {
        // This constructor leaves m_valueType null; only the eight-argument one sets it.
        m_Name        = name;
        m_Path        = path;
        m_Value       = value;
        m_Expr        = expr ;
        m_ReqValue    = reqValue;
        m_IsSatisfied = satisfied;
        m_Type        = type;
    }

    /**
     * Same as the seven-argument constructor, plus the declared value type of a service parameter.
     */
    public FieldVo( String name, String path, String expr, String value,
                    String reqValue, boolean satisfied, FieldType type, String valueType )
    {
        m_Name        = name;
        m_Path        = path;
        m_Value       = value;
        m_Expr        = expr ;
        m_ReqValue    = reqValue;
        m_IsSatisfied = satisfied;
        m_Type        = type;
        m_valueType   = valueType;
    }

    /*----------------------------- factory methods ---------------------------*/
    public static FieldVo createActField( String name, String path,
                                          String value, boolean satisfied )
    {
        // Activation fields have no expression or required value, so both are empty strings.
        return new FieldVo( name, path, "", value, "", satisfied,
                            FieldType.actFieldCN );
    }

    /**
     * Service parameters start unsatisfied; their runtime state is tracked by the mapping status
     * instead. valueType is stored as its toString() text, or null.
     */
    public static FieldVo createSrvParam( String name, String path, String expr,
                                          String value, FieldType type, Object valueType )
    {
        return new FieldVo( name, path, expr, value, "", false, type,
                            valueType != null ? valueType.toString() : null );
    }

    /**
     * reqValue is supplied by the caller; getDataFieldsFromStep passes either "" or a fallback
     * message depending on whether the field has an expression.
     */
    public static FieldVo createDepField( String name, String path, String expr,
                                          String value, String reqValue )
    {
        return new FieldVo( name, path, expr, value, reqValue, false,
                            FieldType.depFieldCN );
    }

    /**
     * For data assignments the path holds the target expression and expr the source expression.
     */
    public static FieldVo createPreDataAssign( String name, String path,
                                               String expr, String value )
    {
        return new FieldVo( name, path, expr, value, "", false,
                            FieldType.preCN );
    }

    /**
     * Same layout as createPreDataAssign, differing only in the postCN type.
     */
    public static FieldVo createPostDataAssign( String name, String path,
                                                String expr, String value )
    {
        return new FieldVo( name, path, expr, value, "", false,
                            FieldType.postCN );
    }

    /*----------------------------- aux methods -------------------------------*/
    public static FieldVo[] mapValuesToFieldVos( FieldVo[] vos,
                                                 String stepInstParamsStr,
                                                 Set fieldTypes )
    {
        // Treats synchronous outputs as doubtful by default.
        return mapValuesToFieldVos( vos, stepInstParamsStr, fieldTypes, true );
    }


    /**
     * Each runtime record has the form name:typeLetter:value, and records are joined by a
     * delimiter. Matched FieldVo objects are changed in place, so the caller's input array sees
     * the new values too; unmatched records of a wanted type are appended to the returned array.
     */
    public static FieldVo[] mapValuesToFieldVos( FieldVo[] vos,
                                                 String stepInstParamsStr,
                                                 Set fieldTypes,
                                                 boolean doubtSyncOutput )
    {
        // Copies into an ArrayList because Arrays.asList gives a fixed-size list and unmatched
        // records must be appended.
        List retVal = new ArrayList( Arrays.asList( vos ) );

        // With no runtime data, the result holds the same objects as the input array, unchanged.
        if( stepInstParamsStr == null || "".equals( stepInstParamsStr ) )
        {
            return ( FieldVo[] ) retVal.toArray( new FieldVo[ retVal.size() ] );
        }

        // The delimiter is the literal text ~@@#$: followed by a newline; the $ is escaped because
        // split takes a regular expression.
        String[] params = stepInstParamsStr.split( "~@@#\\$:\n", 0 );
        for( int i = 0; i < params.length; i++ )
        {
            // A limit of 3 keeps any colons inside the value: "x:O:a:b" splits into "x", "O" and
            // "a:b".
            String[] contents = params[ i ].split( ":", 3 );
            String name = contents[ 0 ];
            // A letter with no known mapping yields unknownCN, which is dropped unless the
            // caller's filter contains unknownCN.
            FieldType type = getTypeFromRunTimeType( contents[ 1 ] );
            if( !fieldTypes.contains( type ) )
            {
                continue;
            }
            // Read only after the type check, so the value is only taken from records that pass
            // the filter.
            String value = contents[ 2 ];

            boolean isFound = false;
            for( int j = 0; j < retVal.size(); j++ )
            {
                FieldVo curFieldVo = ( FieldVo ) retVal.get( j );
                // Data-assignment names are the index strings assigned in getDataFieldsFromStep,
                // so here a name alone identifies the row, whatever its pre or post type.
                if( type == FieldType.dataAssignCN )
                {
                    /*
                     * For DataAssignment, only name matching is required
					 */
                    if( name.equals( curFieldVo.getName() ) )
                    {
                        curFieldVo.setValue( value );
                        curFieldVo.setSatisfied( true );
                        isFound = true;
                        break;
                    }
                }
                else
                {
                    // Activation and dependent fields are marked satisfied once a value arrives;
                    // service parameters get a mapping status instead.
                    if( type == FieldType.actFieldCN )
                    {
                        if( name.equals( curFieldVo.getName() ) &&
                            curFieldVo.getType() == type )
                        {
                            curFieldVo.setValue( value );
                            curFieldVo.setSatisfied( true );
                            isFound = true;
                            break;
                        }
                    }
                    else
                    {
                        // Dependent fields also get their required value updated once matched.
                        if( type == FieldType.depFieldCN )
                        {
                            if( name.equals( curFieldVo.getName() ) &&
                                curFieldVo.getType() == type )
                            {
                                curFieldVo.setValue( value );
                                if ( curFieldVo.getExpr() != null &&
                                     !"".equals( curFieldVo.getExpr() ) )
                                {
                                    // With an expression, the recorded value becomes the required
                                    // value shown.
                                    curFieldVo.setReqValue( value );
                                }
                                else
                                {
                                    // Without an expression the fallback message is kept, matching
                                    // what getDataFieldsFromStep set initially.
                                    curFieldVo.setReqValue( msg.get( 10 ) );
                                }
                                curFieldVo.setSatisfied( true );
                                isFound = true;
                                break;
                            }
                        }
                        else
                        {
                            /*
                             * otherwise require both name and type matching.
                             */
                            if( name.equals( curFieldVo.getName() ) &&
                                curFieldVo.getType() == type )
                            {
                                curFieldVo.setValue( value );
                                // With doubtSyncOutput set, a synchronous output value is marked
                                // doubtful rather than mapped; async outputs and inputs are always
                                // marked mapped.
                                if ( type == FieldType.outputCN && doubtSyncOutput )
                                {
                                    curFieldVo.setMappingStatus(
                                            MappingStatus.doubtfulCN );
                                }
                                else
                                {
                                    curFieldVo.setMappingStatus(
                                            MappingStatus.mappedCN );
                                }
                                isFound = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Only the first match is updated because of the breaks; a record with no match
            // becomes a new service-style row with empty path and expression.
            if( !isFound )
            {
                // A record whose name is the text "null" is added with a null name.
                if( name != null && name.equals( "null" ) )
                {
                    name = null;
                }
                retVal.add( createSrvParam( name, "", "", value, type, null ) );
            }
        } // for( int i=0
        return ( FieldVo[] ) retVal.toArray( new FieldVo[ retVal.size() ] );
    } // mapValuesToFieldVos()


    private static FieldType getTypeFromRunTimeType( String runTimeType )
    {
        if( runTimeType == null || "".equals( runTimeType ) )
        {
            return FieldType.unknownCN;
        }
        if( runTimeType.equals( "I" ) )
        {
            return FieldType.inputCN;
        }
        else if( runTimeType.equals( "O" ) )
        {
            return FieldType.outputCN;
        }
        else if( runTimeType.equals( "A" ) )
        {
            return FieldType.asyncOutputCN;
        }
        else if( runTimeType.equals( "D" ) )
        {
            return FieldType.depFieldCN;
        }
        else if( runTimeType.equals( "V" ) )
        {
            return FieldType.actFieldCN;
        }
        else if( runTimeType.equals( "T" ) )
        {
            return FieldType.dataAssignCN;
        }

        return FieldType.unknownCN;
    }

    /**
     * Uses empty strings as initial values.
     */
    public static FieldVo[] getSrvParamsFromStep( Step step ) throws Exception
    {
        return getSrvParamsFromStep( step, true );
    }

    /**
     * The result holds every input mapping first, then every output, then every async output, in
     * the step's own order; for example 2 inputs and 1 output give indexes 0-1 inputs and 2
     * output.
     */
    public static FieldVo[] getSrvParamsFromStep( Step step, boolean initValue ) throws Exception
    {
        // initValue chooses whether unmapped values start as "" or null.
        String value = initValue ? "" : null;
        ServiceCall serviceCall = step.getServiceCall();

        ContextMapping[] inputParams = serviceCall.getInputMap();
        ContextMapping[] outputParams = serviceCall.getOutputMap();
        ContextMapping[] outputAsyncParams = serviceCall.getAsyncOutputMap();

        // Value types are looked up by parameter name in these maps; names absent from the context
        // give a null value type.
        Map inputTypes = getTypesMap( serviceCall.getInputContext() );
        Map outputTypes = getTypesMap( serviceCall.getOutputContext() );
        Map outputAsyncTypes = getTypesMap( serviceCall.getAsyncOutputContext() );

        FieldVo[] retVal = new FieldVo[ inputParams.length +
                                        outputParams.length +
                                        outputAsyncParams.length ];

        for( int i = 0; i < inputParams.length; i++ )
        {
            String name = inputParams[ i ].getName();
            // Input parameters keep their expression in expr and leave path empty; the casts
            // expect input mappings to be WriteContextMapping and outputs ReadContextMapping.
            retVal[ i ] = createSrvParam( name, "",
                                          getSrvFieldVoExpr( ( (WriteContextMapping) inputParams[ i ] ).getExpr() ),
                                          value, FieldType.inputCN,
                                          inputTypes.get( name ) );
        }

        int postIndex = inputParams.length;
        for( int i = 0; i < outputParams.length; i++ )
        {
            String name = outputParams[ i ].getName();
            // Output parameters put the mapped path in the path slot and leave expr empty, the
            // reverse of inputs.
            retVal[ postIndex + i ] = createSrvParam( name,
                                                      getSrvFieldVoExpr( ( (ReadContextMapping) outputParams[ i ] ).getPath() ),
                                                      "", value, FieldType.outputCN, outputTypes.get( name ) );
        }

        postIndex += outputParams.length;
        for( int i = 0; i < outputAsyncParams.length; i++ )
        {
            String name = outputAsyncParams[ i ].getName();
            retVal[ postIndex + i ] = createSrvParam( name,
                                                      getSrvFieldVoExpr( ( (ReadContextMapping) outputAsyncParams[ i ] ).getPath() ),
                                                      "", value, FieldType.asyncOutputCN, outputAsyncTypes.get( name ) );
        }

        return retVal;
    } // getSrvParamsFromStep()


    /**
     * Builds a name-to-type lookup for one context; when two objects share a name, the later one
     * wins.
     */
    private static Map getTypesMap( ContextObject[] contexts )
    {
        if ( contexts == null || contexts.length == 0 )
        {
            // The shared empty map is immutable, which is acceptable because callers only read
            // from it.
            return Collections.EMPTY_MAP;
        }

        Map map = new HashMap();
        for ( int i = 0; i < contexts.length; i++ )
        {
            map.put( contexts[ i ].getName(), contexts[ i ].getType() );
        }

        return map;
    }


    /**
     * Substitutes a localized placeholder when a mapping has no expression or path, so the view
     * never shows an empty cell.
     */
    private static String getSrvFieldVoExpr( String expr )
    {
        if ( expr != null && !"".equals( expr ) )
        {
            return expr;
        }
        return msg.get( 12 );
    }


    /**
     * The result holds every data assignment first, then activation fields, then dependent fields;
     * all values start empty and unsatisfied.
     */
    public static FieldVo[] getDataFieldsFromStep( Step step ) throws Exception
    {
        ActivationField[] actFields = step.getActivationFields();
        DependentField[] depFields = step.getDependentFields();
        DataAssignment[] dataAssigns = step.getDataAssignments();

        FieldVo[] retVal = new FieldVo[ actFields.length + depFields.length +
                                        dataAssigns.length ];
        for( int i = 0; i < dataAssigns.length; i++ )
        {
            if( dataAssigns[ i ].getType() == DataAssignmentType.preCN )
            {
                // Data-assignment names are their index as text ("0", "1", ...), which is how
                // mapValuesToFieldVos matches them by name.
                retVal[ i ] = createPreDataAssign(
                        String.valueOf( i ),
                        dataAssigns[ i ].getTargetExpr(),
                        dataAssigns[ i ].getSourceExpr(),
                        "" );
            }
            else
            {
                retVal[ i ] = createPostDataAssign(
                        String.valueOf( i ),
                        dataAssigns[ i ].getTargetExpr(),
                        dataAssigns[ i ].getSourceExpr(),
                        "" );
            }
        }

        int postIndex = dataAssigns.length;
        for( int i = 0; i < actFields.length; i++ )
        {
            // The placeholder index counts within activation fields only, so the first nameless
            // activation field and the first nameless dependent field both become "<0>"; they stay
            // distinct because matching also checks the type.
            String name = encodeFieldName( actFields[ i ].getName(), i );
            retVal[ postIndex + i ] = createActField( name,
                                                      actFields[ i ].getDataPath(),
                                                      "", false );
        }

        postIndex += actFields.length;
        for( int i = 0; i < depFields.length; i++ )
        {
            String name = encodeFieldName( depFields[ i ].getName(), i );
            // The required value starts empty when an expression exists and otherwise holds the
            // same fallback message that mapValuesToFieldVos keeps.
            retVal[ postIndex + i ] = createDepField( name,
                    depFields[ i ].getDataPath(),
                    depFields[ i ].getExpr(), "",
                    (depFields[ i ].getExpr() != null &&
                     !"".equals( depFields[ i ].getExpr() )) ?
                    "" : msg.get( 10 ) );
        }
        return retVal;
    } // getDataFieldsFromStep()


    /**
     * Replaces a null name with "<index>" so every row has a name that name-based matching can
     * compare.
     */
    private static String encodeFieldName( String name, int index )
    {
        if ( name == null )
        {
            return "<" + index + ">";
        }
        return name;
    }


    /**
     * Undoes encodeFieldName after matching: any activation or dependent field whose name is
     * "<digits>" gets a null name again, including one whose real name has that form.
     */
    public static void decodeFieldNames( FieldVo[] vos )
    {
        for ( int i = 0; i < vos.length; i++ )
        {
            if ( ( vos[ i ].m_Type == FieldType.depFieldCN ||
                   vos[ i ].m_Type == FieldType.actFieldCN )
                  && ( vos[ i ].getName() != null &&
                       vos[ i ].getName().matches( "<[0-9]+>" ) ) )
            {
                vos[ i ].setName( null );
            }
        }
    }


    /**
     * Strips a surrounding <% and %> pair, so "<%a+b%>" gives "a+b". Null gives "", text without
     * the opening tag is returned unchanged, and text that opens with <% but does not end in %>
     * gives null.
     */
    public static String decodeExpression( String encodedExpr )
    {
        String retVal = null;

        if ( encodedExpr == null )
        {
            retVal = "";
        }
        else if( encodedExpr.startsWith( "<%" ) )
        {
            // Position of the last two characters, where the closing tag must sit.
            int endTagIndex = encodedExpr.length() - 2;
            if ( "%>".equals( encodedExpr.substring( endTagIndex ) ) )
            {
                retVal = encodedExpr.substring( 2, endTagIndex );
            }
        }
        else
        {
            retVal = encodedExpr;
        }

        return retVal;
    }

    /*-------------------------------- gets/sets --------------------------------*/
    public String getName()
    {
        return m_Name;
    }

    public void setName( String name )
    {
        m_Name = name;
    }

    public String getPath()
    {
        return m_Path;
    }

    public void setPath( String path )
    {
        m_Path = path;
    }

    public String getValue()
    {
        return m_Value;
    }

    public void setValue( String value )
    {
        m_Value = value;
    }

    public String getExpr()
    {
        return m_Expr;
    }

    public void setExpr( String expr )
    {
        m_Expr = expr;
    }

    public String getReqValue()
    {
        return m_ReqValue;
    }

    public void setReqValue( String reqValue )
    {
        m_ReqValue = reqValue;
    }

    public boolean isSatisfied()
    {
        return m_IsSatisfied;
    }

    public void setSatisfied( boolean satisfied )
    {
        // Set to true by mapValuesToFieldVos for data assignments, activation and dependent fields
        // once a runtime value is found.
        m_IsSatisfied = satisfied;
    }

    public FieldType getType()
    {
        return m_Type;
    }

    public void setType( FieldType type )
    {
        m_Type = type;
    }

    public MappingStatus getMappingStatus()
    {
        return m_MappingStatus;
    }

    public void setMappingStatus( MappingStatus mappingStatus )
    {
        // Written by mapValuesToFieldVos for service parameters: doubtful or mapped depending on
        // the type and the doubtSyncOutput flag.
        m_MappingStatus = mappingStatus;
    }

    public String getValueType()
    {
        return m_valueType;
    }
    public void setValueType( String type )
    {
        m_valueType = type;
    }

}
