package xyz.belretra.logs;

/**
 * Интерфейс для классов, поддерживающих переменные шаблона
 */
public interface TemplateVars {
    /**
     * Получение списков возможных переменных в шаблоне
     * @return имена переменных без ${}
     */
    String[] getTemplateVariables();
    
    /**
     * Получение для имени переменной regex выражение с группой из которого извелчь значение переменной
     * @param name имена переменной без ${}
     * @return regex строкачерез группа которого определяется значение переменной
     */
    String getTemplateVarRegex( String name );
}
