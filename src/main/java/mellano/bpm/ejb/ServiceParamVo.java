package mellano.bpm.ejb;

import mellano.bpm.ServiceParameterType;
import mellano.bpm.monitor.valueobject.FieldType;
import mellano.bpm.monitor.valueobject.FieldVo;
import mellano.epi.error.EpiIllegalArgumentException;

import java.io.Serializable;

// a value object for service parameter descriptors
public class ServiceParamVo implements Serializable { 
	
	private static final long serialVersionUID = -5467550666506273172L;
	
	private String name;
    private ServiceParameterType type;
    private String value;
    private String valueType;
    private String mapping;
    
    // builds the descriptor from an input, output or async output field
    ServiceParamVo( FieldVo field ) {
        name = field.getName( );
        value = field.getValue( );
        valueType = field.getValueType( );
        FieldType fieldType = field.getType( );
        switch ( fieldType.value ) {
        case FieldType.inputEnumValCN:
            type = ServiceParameterType.inputCN;
            mapping = FieldVo.decodeExpression( field.getExpr( ) );
            break;
        case FieldType.outputEnumValCN:
            type = ServiceParameterType.outputCN;
            // Output and async output both decode the path; only the parameter type differs
            // between them.
            mapping = FieldVo.decodeExpression( field.getPath( ) );
            break;
        case FieldType.asyncOutputEnumValCN:
            type = ServiceParameterType.outputAsyncCN;
            mapping = FieldVo.decodeExpression( field.getPath( ) );
            break;
        default:
            throw new EpiIllegalArgumentException( "field " + field.getName( ) + " is not a service parameter" );
        }
    }

    //
    // getters
    //

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the type
     */
    public ServiceParameterType getType() {
        return type;
    }

    /**
     * The value expression of the service parameter
     */
    public String getValue() {
        return value;
    }

    /**
     * @return the valueType the class name of the value object
     */
    public String getValueType() {
        return valueType;
    }

    /**
     * For "input" segments the dtx expression to the parameter.
     * For "output" segments the dtx expression to store the value to.
     *
     * @return the mapping
     */
    public String getMapping() {
        return mapping;
    }

    //
    // setters
    //

    public ServiceParamVo() { }

    public void setName( String name ) {
        this.name = name;
    }

    public void setType( ServiceParameterType type ) {
        this.type = type;
    }

    public void setValue( String value ) {
        this.value = value;
    }

    public void setValueType( String valueType ) {
        this.valueType = valueType;
    }

    public void setMapping( String mapping ) {
        this.mapping = mapping;
    }

    /**
     * @return the formatted version of the object
     */
    public String toString( ) {
        StringBuffer b = new StringBuffer( );
        b.append( this.name );
        b.append( "[type=" );
        b.append( this.type );
        b.append( ",value=" );
        b.append( this.value );
        b.append( ",valueType=" );
        b.append( this.valueType );
        b.append( ",mapping=" );
        b.append( this.mapping );
        b.append( ']' );
        return b.toString( );
    }
}
