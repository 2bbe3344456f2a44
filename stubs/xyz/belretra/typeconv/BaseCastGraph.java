// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.typeconv;

import xyz.belretra.types.SimpleTypes;

/**
 * Преобразования между строками, числами и Boolean
 */
public class BaseCastGraph implements TypeCastGraph {
    @Override
    @SuppressWarnings("unchecked")
    public <T> T cast(Object value, Class<T> type) {
        Class<?> target = type;
        if( type==Boolean.TYPE )target = Boolean.class;
        if( SimpleTypes.isByte(type) )target = Byte.class;
        if( SimpleTypes.isShort(type) )target = Short.class;
        if( SimpleTypes.isInt(type) )target = Integer.class;
        if( SimpleTypes.isLong(type) )target = Long.class;
        if( SimpleTypes.isFloat(type) )target = Float.class;
        if( SimpleTypes.isDouble(type) )target = Double.class;

        if( value==null ){
            // null - null, for a primitive type false or 0
            if( !type.isPrimitive() )return null;
            value = type==Boolean.TYPE ? (Object)Boolean.FALSE : (Object)0;
        }
        if( target.isInstance(value) )return (T)value;
        if( target==String.class )return (T)String.valueOf(value);

        if( value instanceof String ){
            String s = ((String)value).trim();
            if( target==Boolean.class ){
                return (T)Boolean.valueOf(s.matches("(?i)true|on|yes|1"));
            }
            try{
                if( s.matches("[-+]?\\d+") ){
                    long l = Long.parseLong(s);
                    value = l>=Integer.MIN_VALUE && l<=Integer.MAX_VALUE ? (Object)(int)l : (Object)l;
                }else{
                    value = Double.valueOf(s);
                }
            }catch( NumberFormatException ex ){
                throw new IllegalArgumentException("can't cast \""+s+"\" to "+type.getName(), ex);
            }
            if( target.isInstance(value) )return (T)value;
        }else if( value instanceof Boolean ){
            value = ((Boolean)value) ? 1 : 0;
        }

        if( value instanceof Number ){
            Number n = (Number)value;
            if( target==Boolean.class )return (T)Boolean.valueOf(n.doubleValue()!=0);
            if( target==Byte.class )return (T)Byte.valueOf(n.byteValue());
            if( target==Short.class )return (T)Short.valueOf(n.shortValue());
            if( target==Integer.class )return (T)Integer.valueOf(n.intValue());
            if( target==Long.class )return (T)Long.valueOf(n.longValue());
            if( target==Float.class )return (T)Float.valueOf(n.floatValue());
            if( target==Double.class )return (T)Double.valueOf(n.doubleValue());
        }
        throw new IllegalArgumentException("can't cast "+value.getClass().getName()+" to "+type.getName());
    }
}
